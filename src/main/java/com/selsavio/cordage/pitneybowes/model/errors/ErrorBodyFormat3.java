/*
 * Holds a two-field error body: a key and its message.
 */
package com.selsavio.cordage.pitneybowes.model.errors;

import org.jetbrains.annotations.Nullable;

public class ErrorBodyFormat3 {
  @Nullable public String key;
  @Nullable public String message;
}
