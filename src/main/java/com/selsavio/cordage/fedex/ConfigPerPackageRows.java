/*
 * Supplies the per-package rows that the order inspector shows for FedEx boxes. Most rows are
 * generic box rows built from FedExOrderBox field descriptions. Two inner classes add custom
 * behaviour: a package-type drop-down filled from the order's shipping module, and a COD
 * payment-type drop-down. The COD row reads and writes the box's ship options and is editable only
 * while COD is on for that box.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.data.inspector.OrderInspectorBoxRowPackageType;
import com.selsavio.cordage.data.inspector.OrderInspectorRowBoxCodAmount;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions.CodAcceptablePayment;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderBoxFieldDescriptions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConfigPerPackageRows {

    @NotNull
    public static OrderInspectorBoxRow[] getRows() {
        // The rows appear in array order, so changing this order changes the order shown in the
        // inspector.
        return new OrderInspectorBoxRow[]{
                    new Package(),
                    OrderInspectorBoxRow.boxRow(OrderBoxFieldDescriptions.getCodFieldDescription()),
                    new OrderInspectorRowBoxCodAmount(),
                    new CODType(),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getCODRecipientOrderAddressFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getCodRecipientTaxIdFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getCodRecipientTaxIdTypeFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getDryIceWeightFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getDeliveryConfirmationFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getSignatureReleaseNumberFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getPriorityAlertFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getPriorityAlertPlusFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getPriorityAlertDetailFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getSmartPostAncillaryEndorsementFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getSmartPostPickupCarrierFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getHomeDeliveryPremiumFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getFedExOneRateFieldDescription()),
                    OrderInspectorBoxRow.boxRow(FedExOrderBox.getFedExNonStandardContainerFieldDescription())
                };
    }

    /**
     * Package-type row whose choices come from the shipping module resolved for the current order,
     * not from a fixed list.
     */
    private static class Package extends OrderInspectorBoxRowPackageType {

        @Override
        public String[] getDropDownChoices() {
            ShippingModule fedex = CoreOrderService.getShippingModule(getOrder());
            return fedex.getPackageTypes(getOrder());
        }

        @Override
        public String getName() {
            return "FedEx Package Type";
        }
    }

    /**
     * Drop-down row for the kind of payment collected on delivery, stored in the box's ship
     * options as a CodAcceptablePayment.
     */
    private static class CODType extends OrderInspectorBoxRow {

        @Override
        public String[] getDropDownChoices() {
            // Cash is not offered as a choice
            List list = new ArrayList();
            // Choices keep the enum's declaration order and are turned into strings by
            // CoreUtil.toString.
            for (CodAcceptablePayment codAcceptablePayment : CodAcceptablePayment.values()) {
                if (codAcceptablePayment != CodAcceptablePayment.CASH) {
                    list.add(codAcceptablePayment);
                }
            }
            return CoreUtil.toString(list.toArray());
        }

        @Override
        public String getName() {
            return "COD Type";
        }

        @Override
        public String getToolTip() {
            return "Specify the type of collection.";
        }

        @Override
        public Object getValue() {
            OrderBox box = getBox();
            // With no box selected, the row shows CASH even though CASH is not one of the choices.
            if (box == null) {
                return CodAcceptablePayment.CASH;
            } else {
                return box.getShipOptions().getCodAcceptablePayment();
            }
        }

        @Override
        public Class<?> getValueClass() {
            return String.class;
        }

        @Override
        public boolean isEditableSpecific() {
            // The row can be edited only when a box exists and COD is turned on for it.
            OrderBox box = getBox();
            if (box == null) {
                return false;
            }
            return box.getShipOptions().isCod();
        }

        @Override
        public boolean isReadOnlyDropDown() {
            // A read-only drop-down means the user can only pick from the listed choices.
            return true;
        }

        @Override
        public void setValue(Object value) {
            // Without both an order and a box, the value is dropped silently.
            if (getOrder() == null || getBox() == null) {
                return;
            }
            for (CodAcceptablePayment type : CodAcceptablePayment.values()) {
                // The value is matched by each constant's toString over all values, CASH included.
                // So a value of "CASH" still stores CASH even though the drop-down never offers
                // it.
                if (value.equals(type.toString())) {
                    getBox().getShipOptions().setCodAcceptablePayment(type);
                    return;
                }
            }
            // Any string that matches no constant falls back to
            // PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER.
            getBox().getShipOptions().setCodAcceptablePayment(CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER);
        }
    }
}
