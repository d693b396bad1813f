/*
 * Abstract inspector row for a box's package type. Reads return the stored package type, while the
 * display value comes from the order's shipping module. Choices from a read-only dropdown are
 * written back onto the box. With no box, reads give an empty string and writes do nothing.
 */
package com.selsavio.cordage.data.inspector;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;

public abstract class OrderInspectorBoxRowPackageType extends OrderInspectorBoxRow {
    @Override
    public Object getValue() {
        OrderBox box = getBox();
        if (box == null) return "";
        return box.getPackageType().toString("<not set>");
    }

    @Override
    public Object getDisplayValue() {
        OrderBox box = getBox();
        Order order = getOrder();

        if (order == null || box == null) return "";

        // Needs both order and box, because the order selects the shipping module that renders
        // this box's type.
        return CoreOrderService.getShippingModule(order).getShippingPackageType(box);
    }

    @Override
    public boolean isSet() {
        OrderBox box = getBox();
        return box != null && !box.getPackageType().isEmpty();
    }

    @Override
    @NotNull
    public Class<?> getValueClass() { return String.class; }

    @Override
    @NotNull
    public String getNature() { return "OrderBox.packageType"; }

    @Override
    public boolean isEditableSpecific() { return true; }

    @Override
    public boolean isReadOnlyDropDown() {
        return true;
    }

    @Override
    public void setValue(Object value) {
        OrderBox box = getBox();
        if (box == null) return;

        box.setPackageType(DBString.of((String) value));
    }
}
