/*
 * Supplies the per-package inspector rows for SmartPost boxes. The first row is a custom
 * delivery-confirmation row with two choices. The other rows are built from field descriptions
 * that SmartPostOrderBox supplies. The custom row turns the box's confirmation type into one of
 * the two dropdown strings and turns a chosen string back into a type, so both directions must use
 * the same two literals.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.data.OrderInspectorBoxRowFromFieldDescription;
import com.selsavio.cordage.data.inspector.OrderInspectorRowBoxDeliveryConfirmation;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import org.jetbrains.annotations.Nullable;

public class ConfigPerPackageRows {

  public static class OrderInspectorBoxRowDeliveryConfirmation extends OrderInspectorRowBoxDeliveryConfirmation {

    @Override
    public String[] getDropDownChoices() {
      return CoreUtil.toString(new String[] {DeliveryConfirmationType.DISABLED.toString(), "Delivery Confirmation"});
    }

    /**
     * Only NO_SIGNATURE_REQUIRED shows as "Delivery Confirmation". Every other type, NOT_SET
     * included, shows as the disabled text, so a NOT_SET box reads as disabled. With no order or
     * box the row shows "".
     */
    @Override
    public Object getValue() {
      if (getOrder() != null && getBox() != null) {

        if (DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(getBox().getShipOptions().getConfirmationType())) {
          return "Delivery Confirmation";
        } else {
          return DeliveryConfirmationType.DISABLED.toString();
        }
      } else {
        return "";
      }
    }

    /**
     * Null or "" clears the type to NOT_SET. The two dropdown strings map to NO_SIGNATURE_REQUIRED
     * and DISABLED. Any other string leaves the current type unchanged. Without an order and a box
     * it does nothing.
     */
    @Override
    public void setValue(@Nullable Object value) {
      if (getOrder() != null && getBox() != null) {
        if (value == null || "".equals(value)) {
          getBox().getShipOptions().setConfirmationType(DeliveryConfirmationType.NOT_SET);
        } else {

          if ("Delivery Confirmation".equals(value.toString())) {
            getBox().getShipOptions().setConfirmationType(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
          } else if (DeliveryConfirmationType.DISABLED.toString().equals(value.toString())) {
            getBox().getShipOptions().setConfirmationType(DeliveryConfirmationType.DISABLED);
          }
        }
      }
    }

    @Override
    public String getToolTip() {
      return "Specifies if delivery confirmation should be used or not.";
    }
  }

  /**
   * The array order is the order the rows appear in the inspector, with delivery confirmation
   * first and the ancillary endorsement service last.
   */
  public static final OrderInspectorBoxRow[] getRows() {
    return new OrderInspectorBoxRow[] {
        new OrderInspectorBoxRowDeliveryConfirmation(),
        new OrderInspectorBoxRowFromFieldDescription(SmartPostOrderBox.getPackageTypeFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(SmartPostOrderBox.getPerishableFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(
            SmartPostOrderBox.getReturnOnAccidentalDamageToShipperFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(
            SmartPostOrderBox.getRegulatedMaterialsDomesticFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(SmartPostOrderBox.getSmartPostMachinableFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(
            SmartPostOrderBox.getCarrierLeaveIfNoResponseFieldDescription()),
        new OrderInspectorBoxRowFromFieldDescription(
            SmartPostOrderBox.getAncillaryEndorsementServiceFieldDescription())
    };
  }
}
