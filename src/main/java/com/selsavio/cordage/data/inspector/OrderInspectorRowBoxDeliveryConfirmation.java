/*
 * Inspector row for a box's delivery confirmation type, edited through a read-only dropdown.
 * Values travel as each type's toString text: getValue emits it, and setValue maps the chosen text
 * back to the enum. Null or empty input clears the type to NOT_SET.
 */
package com.selsavio.cordage.data.inspector;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderInspectorRowBoxDeliveryConfirmation extends OrderInspectorBoxRow {

    @Override
    @Nullable
    public Object getValue() {
        if (getOrder() == null || getBox() == null) return "";
        return getBox().getShipOptions().getConfirmationType().toString();
    }

    @Override
    public boolean isSet() {
        if (getOrder() == null || getBox() == null) return false;
        // Reports set whenever an order and box exist, even when the type is NOT_SET.
        return true;
    }

    @Override
    @NotNull
    public Class<?> getValueClass() { return String.class; }

    @Override
    @NotNull
    public String getName() { return "Delivery Confirmation"; }

    @Override
    @NotNull
    public String getNature() { return "OrderBoxShipOptions.confirmationType"; }

    @Override
    public boolean isEditableSpecific() { return true; }

    @Override
    public String[] getDropDownChoices() {
        // NOT_SET is not offered here; it is reached only by passing null or "" to setValue.
        return DeliveryConfirmationType.valuesExcludingNotSet();
    }

    @Override
    public boolean isReadOnlyDropDown() {
        return true;
    }

    @Override
    public void setValue(@Nullable Object value) {
        if (getOrder() == null || getBox() == null) {
            return;
        }

        if (value == null || "".equals(value)) {
            getBox().getShipOptions().setConfirmationType(DeliveryConfirmationType.NOT_SET);
            return;
        }

        // Matching is exact and case-sensitive; text that matches no type leaves the current type
        // unchanged.
        for(DeliveryConfirmationType type : DeliveryConfirmationType.values()) {
            if (value.equals(type.toString())) {
                getBox().getShipOptions().setConfirmationType(type);
            }
        }
    }

    @Override
    public String getToolTip() {
        return "If \"Signature Required\" is selected, UPS must receive a signature at the delivery location. If \"Adult Signature Required\" is selected, the person receiving the package must be an adult (min. 21 years of age).";
    }
}
