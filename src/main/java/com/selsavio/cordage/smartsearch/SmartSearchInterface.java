/*
 * Marker interface adding no members to JsonSerializable.
 */
package com.selsavio.cordage.smartsearch;

import com.selsavio.cordage.util.JsonSerializable;

public interface SmartSearchInterface extends JsonSerializable {}
