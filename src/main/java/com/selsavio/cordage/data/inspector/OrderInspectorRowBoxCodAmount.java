/*
 * Inspector row that shows and edits a box's cash-on-delivery amount as DBMoney. An unset amount
 * reads as an empty string. The row is editable only while the box's ship options have COD turned
 * on.
 */
package com.selsavio.cordage.data.inspector;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import org.jetbrains.annotations.NotNull;

public class OrderInspectorRowBoxCodAmount extends OrderInspectorBoxRow {
    @Override
    @NotNull
    public Object getValue() {
        if (getOrder() == null || getBox() == null) return "";
        // Returns the DBMoney object itself when set, so the value matches the DBMoney type that
        // getValueClass reports.
        return (getBox().getShipOptions().getCodAmount().isSet()) ? getBox().getShipOptions().getCodAmount(): "";
    }

    @Override
    public boolean isSet() {
        if (getOrder() == null || getBox() == null) return false;
        return getBox().getShipOptions().getCodAmount().isSet();
    }

    @Override
    @NotNull
    public Class<?> getValueClass() { return DBMoney.class; }

    @Override
    @NotNull
    public String getName() { return "COD Amount"; }

    @Override
    @NotNull
    public String getNature() { return "OrderBoxShipOptions.codAmount"; }

    @Override
    public boolean isEditableSpecific() {
        OrderBox ob = getBox();
        if (ob == null) return false;
        return ob.getShipOptions().isCod();
    }

    @Override
    public void setValue(Object value) {
        OrderBox ob = getBox();
        if (ob == null) return;

        // The caller must pass a DBMoney, since any other type fails the cast.
        ob.getShipOptions().setCodAmount((DBMoney) value);
    }
}
