/*
 * Provides static helpers for box shipping options. One picks a carrier-specific label for a
 * delivery confirmation type from the order's effective ship-via. The other builds a new options
 * object holding only the visible persisted properties.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBoxShipOptionsService {
  /**
   * A carrier label is used only when the context is an OrderBox whose order's effective ship-via
   * is exactly "FedEx" or "FedEx SmartPost", ignoring case; for example "fedex" gives
   * displayNameForFedEx. Any other carrier, a non-box context or null falls back to
   * type.toString().
   */
  public static String getDeliveryConfirmationTypeDisplayNameFor(DeliveryConfirmationType type, @Nullable Object context) {
    if ( context != null ) {
      if ( context instanceof OrderBox ) {
        OrderBox orderBox = (OrderBox) context;
        DBString shipVia = CoreOrderService.getEffectiveShipVia(orderBox.getOrder());

        // Whole-value comparisons, so "FedEx SmartPost" does not also count as "FedEx" and each
        // carrier needs its own flag.
        boolean fedex = shipVia.equalsIgnoreCase(DBString.of("FedEx"));
        boolean fedexSmartPost = shipVia.equalsIgnoreCase(DBString.of("FedEx SmartPost"));

        if ( fedex ) {
          return type.displayNameForFedEx;
        } else if ( fedexSmartPost ) {
          return type.displayNameForFedExSmartPost;
        }
      }
    }
    return type.toString();
  }

  @NotNull
  public static OrderBoxShipOptions visualCopy(@NotNull OrderBoxShipOptions options) {
    OrderBoxShipOptions copy = new OrderBoxShipOptions();

    options.copyVisiblePersistedPropertiesTo(copy);

    return copy;
  }
}
