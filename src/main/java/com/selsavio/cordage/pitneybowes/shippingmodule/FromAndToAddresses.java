/*
 * Carries a pair of order addresses, origin and destination; each getter returns null until its
 * setter has been called.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.orders.OrderAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FromAndToAddresses {
  @Nullable
  private OrderAddress fromAddress;
  @Nullable
  private OrderAddress toAddress;

  @Nullable
  public OrderAddress getFromAddress() {
    return fromAddress;
  }

  /**
   * Setters take non-null addresses, so a set address is not cleared back to null through them.
   */
  public void setFromAddress(@NotNull final OrderAddress fromAddress) {
    this.fromAddress = fromAddress;
  }

  @Nullable
  public OrderAddress getToAddress() {
    return toAddress;
  }

  public void setToAddress(@NotNull final OrderAddress toAddress) {
    this.toAddress = toAddress;
  }
}
