/*
 * Thin wrapper over an OrderBox that reads and writes four Stamps values: transaction id, scan
 * form id, customs forms and label. Each value is a String kept in its own box custom field
 * through a static CustomPropertyAccessor. The wrapper holds no state besides the box, so several
 * wrappers around the same box see the same values.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.Nullable;

public class StampsOrderBox {

    private OrderBox self;

    /**
     * The accessors are static and keyed only by field name. They act on whichever box is handed
     * to getValue or setValue, so all instances share them.
     */
    public static final CustomPropertyAccessor transactionIdProperty =
            new CustomPropertyAccessor("STAMPS_TRANSACTION_ID");

    public static final CustomPropertyAccessor scanFormIdProperty =
            new CustomPropertyAccessor("SCAN_FORM_ID");

    public static final CustomPropertyAccessor customsFormsProperty =
            new CustomPropertyAccessor("STAMPS_CUSTOMS_FORMS");

    public static final CustomPropertyAccessor labelProperty =
            new CustomPropertyAccessor("STAMPS_LABEL");

    public StampsOrderBox(OrderBox self) {
        this.self = self;
    }

    @Nullable
    public String getTransactionId() {
        return transactionIdProperty.getValue(self);
    }

    public void setTransactionId(String transactionId) {
        transactionIdProperty.setValue(self, transactionId);
    }

    public String getScanFormId() {
        return scanFormIdProperty.getValue(self);
    }

    public void setScanFormId(String scanFormId) {
        scanFormIdProperty.setValue(self, scanFormId);
    }

    public String getCustomsForms() {
        return customsFormsProperty.getValue(self);
    }

    public void setCustomsForms(String customsForms) {
        customsFormsProperty.setValue(self, customsForms);
    }

    public String getLabel() {
        return labelProperty.getValue(self);
    }

    public void setLabel(String label) {
        labelProperty.setValue(self, label);
    }
}
