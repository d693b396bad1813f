/*
 * Wraps an order box to read and write the insurance transaction id and a voided flag held in the
 * box's custom fields, and derives display strings from them. Two static field descriptions expose
 * the status and the transaction id as read-only properties; their transformer turns each OrderBox
 * into this wrapper so the properties are read from its getters. The wrapper keeps no state of its
 * own and reads everything through to the box.
 */
package com.selsavio.cordage.shipsurance;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.orders.CoreOrderBoxService;

import org.apache.commons.collections.Transformer;

public class ShipsuranceOrderBox {
    private static final String TRANSACTION_ID = "SS_TRANSACTION_ID";
    private static final String TRANSACTION_ID_VOIDED = "SS_TRANSACTION_ID_VOIDED";

    /**
     * Null passes through as null rather than wrapping a missing box.
     */
    public static Transformer toShipsuranceOrderBox = new Transformer() {
        @Override
        public Object transform(Object o) {
            if(o == null) {
                return null;
            }
            return new ShipsuranceOrderBox((OrderBox)o);
        }
    };

    public static FieldDescription insuranceStatusFieldDescription =
            FieldDescription.builder().
                    setDisplayName("Insurance Status").
                    setProperty("insuranceStatus", String.class, toShipsuranceOrderBox).
                    beReadonly().
                    build();
    public static FieldDescription insuranceTransactionIdFieldDescription =
            FieldDescription.builder().
                    setDisplayName("Insurance Transaction ID").
                    setProperty("insuranceTransactionId", String.class, toShipsuranceOrderBox).
                    beReadonly().
                    build();

    private final OrderBox self;

    public ShipsuranceOrderBox(OrderBox self) {
        this.self = self;
    }

    public String getTransactionId() {
        return self.getCustom(TRANSACTION_ID);
    }

    public void setTransactionId(String transactionId) {
        // The voided flag always follows the id: a non-null id clears it, and a null id sets it.
        self.setCustom(TRANSACTION_ID, transactionId);
        // a null transactionId marks the box as voided
        setTransactionIdVoided(transactionId == null);
    }

    public boolean isTransactionIdVoided() {
        // parseBoolean returns false for null, so a missing flag reads as not voided.
        return Boolean.parseBoolean(self.getCustom(TRANSACTION_ID_VOIDED));
    }

    public void setTransactionIdVoided(boolean transactionIdVoided) {
        self.setCustom(TRANSACTION_ID_VOIDED,
                transactionIdVoided? Boolean.TRUE.toString(): null);
    }

    public boolean hasTransactionId() {
        return getTransactionId() != null;
    }

    public String getInsuranceStatus() {
        // Having an id wins over the flag: an id gives "Updated", no id with the flag set gives
        // "Voided", and neither gives "Not Updated".
        return hasTransactionId()?
                "Updated":
                isTransactionIdVoided()? "Voided": "Not Updated";
    }

    public String getInsuranceTransactionId() {
        // Without an id, a placeholder naming the box's effective insurance type is shown instead.
        return !hasTransactionId()?
                "<not insured with " + CoreOrderBoxService.getEffectiveInsuranceType(self) + ">": getTransactionId();
    }
}
