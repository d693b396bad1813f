/*
 * Wraps an Order to work out USPS effective values for bypassing address validation. It also
 * builds a field description whose getter and enabled test apply those same rules to whatever
 * order they are given.
 */
package com.selsavio.cordage.usps;

import com.google.common.base.Predicate;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class USPSOrder {

  private Order self;

  public USPSOrder(Order self) {
    this.self = self;
  }

  // ------------------
  // bypassAddressValidation
  // ------------------

  // 1. getEffective -> currently effective value
  // 2. isEffective -> should be editable and/or visible

  public boolean isEffectiveBypassAddressValidationEnabled() {
    // Enabled only when the effective ship type is express.
    return CoreOrderService.getEffectiveShipType(self).equals(USPSShipType.EXPRESS);
  }

  public @NotNull DBBoolean getEffectiveBypassAddressValidation() {
    // True only when enabled and the order's own flag is true, so a non-express order with the
    // flag set yields false.
    if (isEffectiveBypassAddressValidationEnabled() && self.isBypassAddressValidation().isTrue()) {
      return DBBoolean.of(true);
    } else {
      return DBBoolean.of(false);
    }
  }

  public static FieldDescription getEffectiveBypassAddressValidationFieldDescription() {
    // Starts from a copy of the generic bypass description, then attaches the getter and the
    // enabled predicate, each wrapping the order passed at call time.
    return OrderFieldDescriptions.getBypassAddressValidationFieldDescription()
               .copy()
               .setEffectiveGetter(new OrderGetter<DBBoolean>() {
                 @Override
                 public @Nullable DBBoolean getValue(@NotNull Order order) {
                   return new USPSOrder(order).getEffectiveBypassAddressValidation();
                 }
               })
               .setEnabled(new Predicate<Order>() {
                 public boolean apply(@NotNull Order order) {
                   return new USPSOrder(order).isEffectiveBypassAddressValidationEnabled();
                 }
               })
               .build();
  }
}
