/*
 * Lists three fulfilment states; getByName matches a constant's name ignoring case and returns
 * null when none matches.
 */
package com.selsavio.cordage.orders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ShippingStatus {
  UNFULFILLED,
  FULFILLED,
  PARTIALLY_FULFILLED;

  @Nullable
  public static ShippingStatus getByName(@NotNull String name) {
    for (ShippingStatus s: values()) {
      if(s.name().equalsIgnoreCase(name)) {
        return s;
      }
    }
    return null;
  }
}
