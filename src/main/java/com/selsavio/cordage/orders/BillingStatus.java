/*
 * Billing states of an order, with a lowercase id form and a case-insensitive lookup by constant
 * name.
 */
package com.selsavio.cordage.orders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum BillingStatus {
  PENDING,
  PAID,
  PARTIALLY_PAID,
  REFUNDED,
  PARTIALLY_REFUNDED,
  CANCELLED;

  @NotNull
  public String getId() {
    return name().toLowerCase();
  }

  @Nullable
  public static BillingStatus getByName(@NotNull final String name) {
    for (final BillingStatus s : BillingStatus.values()) {
      if (s.name().equalsIgnoreCase(name)) {
        return s;
      }
    }

    return null;
  }

}
