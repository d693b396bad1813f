/*
 * Exposes FedEx Home Delivery Premium options for one order box as three custom properties stored
 * on that box. Each getter and setter resolves the box through the wrapped FedExOrderBox at call
 * time rather than caching it. The static FieldDescription builders name the same properties and
 * types for an editor, and the combined description nests the type and date fields.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class FedExHomeDeliveryPremium {

    /**
     * Every property read and write goes through this box holder, so it must be set before any
     * accessor is used.
     */
    public FedExOrderBox fedexOrderbox;

    // delivery type code -> display name
    private static Map<String, String> homeDeliveryType = CoreUtil.map(new Object[]{
        "APPOINTMENT", "Appointment",
        "DATE_CERTAIN", "Certain Date",
        "EVENING", "Evening"}, String.class, String.class);

    /**
     * Custom property keys under which the values are saved on the box.
     */
    private static final String FEDEX_HOME_PREMIUM_TYPE = "FEDEX_HOME_PREMIUM_TYPE";
    private static final String FEDEX_HOME_PREMIUM_DATE = "FEDEX_HOME_PREMIUM_DATE";
    private static final String FEDEX_HOME_PREMIUM_DELIVERY_INSTRUCTIONS = "FEDEX_HOME_PREMIUM_DELIVERY_INSTRUCTIONS";

    /**
     * Stores the raw delivery type code with no type conversion, unlike the two accessors below.
     */
    private final PropertyAccessor<String> deliveryTypeCodeProperty = new CustomPropertyAccessor(FEDEX_HOME_PREMIUM_TYPE);

    private final PropertyAccessor<DBDate> dateProperty = new CustomPropertyAccessor(FEDEX_HOME_PREMIUM_DATE).
        withConversionTo(DBDate.class);

    private final PropertyAccessor<DBString> deliveryInstructionsProperty = new CustomPropertyAccessor(FEDEX_HOME_PREMIUM_DELIVERY_INSTRUCTIONS).
        withConversionTo(DBString.class);

    public FedExHomeDeliveryPremium(FedExOrderBox fedexOrderbox) {
        this.fedexOrderbox = fedexOrderbox;
    }

    @Nullable
    public String getDeliveryType() {
        return this.deliveryTypeCodeProperty.getValue(this.fedexOrderbox.getBox());
    }

    public void setDeliveryType(String code) {
        this.deliveryTypeCodeProperty.setValue(this.fedexOrderbox.getBox(), code);
    }

    /**
     * Option labels and codes are paired by position, relying on values() and keySet() of the same
     * map iterating in the same entry order.
     */
    public static FieldDescription getDeliveryTypeFieldDescription() {
        return FieldDescription.builder().setDisplayName("Delivery Type").setProperty("deliveryType", String.class).setOptions(
            homeDeliveryType.values().toArray(new String[]{}), homeDeliveryType.keySet().toArray(), null, false).
            build();
    }

    public DBString getDeliveryInstructions() {
        return this.deliveryInstructionsProperty.getValue(this.fedexOrderbox.getBox());
    }

    public void setDeliveryInstructions(DBString deliveryInstructions) {
        this.deliveryInstructionsProperty.setValue(this.fedexOrderbox.getBox(), deliveryInstructions);
    }

    public static FieldDescription getDeliveryInstructionsFieldDescription() {
        return FieldDescription.builder().setDisplayName("Delivery Instructions").setProperty("deliveryInstructions", DBString.class).
            build();
    }

    /**
     * Converts the stored DBDate to a DBLong built from a Date; an unset stored date raises
     * DBUnsetException and yields an empty DBLong instead.
     */
    public DBLong getDate() {
        DBDate db = this.dateProperty.getValue(this.fedexOrderbox.getBox());
        try {
            return DBLong.of(db.asDateTime().toDate());
        } catch (DBUnsetException e) {
            return DBLong.of();
        }

    }

    /**
     * Forces the incoming value to a date before storing it as a DBDate.
     */
    public void setDate(DBLong date) {
        this.dateProperty.setValue(this.fedexOrderbox.getBox(), DBDate.of(date.asDateForce()));
    }

    /**
     * The value is held as DBLong while the editor works with java.util.Date, matching the
     * conversion in getDate and setDate.
     */
    public static FieldDescription getDateFieldDescription() {
        return FieldDescription.builder().setDisplayName("Certain Date").setProperty("date", DBLong.class).setEditorValueClass(Date.class).
            build();
    }

    @Override
    public String toString() {
        return getDeliveryTypeDescription(getDeliveryType());
    }

    /**
     * An unset code gives "<not set>"; a code missing from the map, such as "XYZ", gives null.
     */
    private String getDeliveryTypeDescription(String dt) {
        return (dt != null) ? homeDeliveryType.get(dt) : "<not set>";
    }

    public static FieldDescription getFieldDescription() {
        return FieldDescription.builder().setDisplayName("FedEx Home Delivery\u00ae Premium").
            setChildren(new FieldDescription[]{getDeliveryTypeFieldDescription(), getDateFieldDescription()}).
            build();
    }
}
