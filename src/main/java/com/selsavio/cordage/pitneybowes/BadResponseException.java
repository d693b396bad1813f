/*
 * Checked exception carrying only a non-null message and no other state.
 */
package com.selsavio.cordage.pitneybowes;

import org.jetbrains.annotations.NotNull;

public class BadResponseException extends Exception {

  public BadResponseException(@NotNull String msg) {
    super(msg);
  }

}
