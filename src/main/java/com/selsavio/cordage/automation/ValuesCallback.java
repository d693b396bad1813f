/*
 * Supplies a list of string values for a named property.
 */
package com.selsavio.cordage.automation;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ValuesCallback {

    List<String> getValues(@NotNull String property);

}
