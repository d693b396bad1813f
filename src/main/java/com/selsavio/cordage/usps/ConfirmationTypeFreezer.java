package com.selsavio.cordage.usps;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;

/**
 * Replaces each box's manual confirmation type with its effective type and keeps the manual code
 * in custom fields so doDefrost can restore it.
 */
public class ConfirmationTypeFreezer implements Order.Freezer {

  // Custom fields
  private static final String FR_CONF_TYPE = "_FR_CONF_TYPE";  // This is 0/1 that indicates the conf type was modified
  private static final String FR_CONF_TYPE_CODE = "_FR_CONF_TYPE_CODE";  // This is the actual value we replaced.

  @Override
  public void doFreeze(@NotNull Order order) {
    for (OrderBox box : order.getBoxes()) {
      USPSOrderBox uspsBox = new USPSOrderBox(box);
      // Get the effective type
      DeliveryConfirmationType effectiveType = uspsBox.getEffectiveConfirmationType();
      // Get the manually-set type
      DeliveryConfirmationType manualType = uspsBox.getConfirmationType();
      if (manualType.equals(effectiveType))
        continue;  // No  need to freeze if the types are the same.
      // Otherwise, we must capture the manual value, and replace it with the effective value.
      box.setCustom(FR_CONF_TYPE,"1");
      // Stored as the numeric code in string form; doDefrost parses it back with new Integer, so
      // the code must stay an integer.
      box.setCustom(FR_CONF_TYPE_CODE,manualType.getCode().toString());
      uspsBox.setConfirmationType(effectiveType);

    }
  }

  @Override
  public void doDefrost(Order order) {
    for (OrderBox box : order.getBoxes()) {
      USPSOrderBox uspsBox = new USPSOrderBox(box);
      // Boxes without the flag were never frozen and are left unchanged.
      String frozen = box.getCustom(FR_CONF_TYPE);
      if ("1".equals(frozen)) {
        String frozenVal = box.getCustom(FR_CONF_TYPE_CODE);
        // Throws NumberFormatException if the flag is set but the code field is missing or not an
        // integer.
        Integer val = new Integer(frozenVal);
        uspsBox.setConfirmationType(DeliveryConfirmationType.getByCode(val));
        // Delete the custom values
        box.setCustom(FR_CONF_TYPE, null);
        box.setCustom(FR_CONF_TYPE_CODE, null);
      }
    }
  }
}
