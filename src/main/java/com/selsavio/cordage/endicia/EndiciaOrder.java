/*
 * Wraps an Order to expose Endicia data kept in the order's custom properties: the APO/FPO customs
 * form type, the address-validation bypass flag, and the day count until the effective future ship
 * date. The static Transformers convert the form-type enum to and from its stored code string.
 * They also turn an Order into an EndiciaOrder, so that GeneralPropertyAccessor and the field
 * descriptions can reach these getters by property name. The static FieldDescriptions describe
 * content type, form type, entry facility and sort type for editing an order, with effective
 * values taken from CoreOrderService.
 */
package com.selsavio.cordage.endicia;

import com.google.common.base.Predicate;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderAccessor;
import com.selsavio.cordage.orders.OrderDataStatus;
import com.selsavio.cordage.usps.ContentType;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.criteria.NotNull;
import com.selsavio.cordage.util.criteria.PropertyCriteria;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.EffectiveValueFreezer;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;

import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class EndiciaOrder {
    public static final Logger trace = Logger.getLogger(EndiciaOrder.class);

    public static final String CUSTOM_BYPASS_VALIDATION = "ENDICIA_BYPASS_VALIDATION";
    public static final String CUSTOM_APO_FPO_FORM_TYPE = "ENDICIA_APO_FPO_FORM_TYPE";

    /**
     * Lets accessors and field descriptions resolve names such as "effectiveApoFpoFormType"
     * against a fresh wrapper built around each Order they are given.
     */
    private static Transformer orderToEndiciaOrder = new Transformer() {
        @Override public Object transform(Object o) {
            return new EndiciaOrder((Order)o);
        }
    };

    /**
     * Matches the stored string against either the code or the display name, ignoring case, so
     * "form2976a" and "customs form cp 72" both give CUSTOMS_FORM_CP72. A string that matches
     * neither, or null, falls through to return null.
     */
    @org.jetbrains.annotations.NotNull private static Transformer formTypeFromCodeString = new Transformer() {
        @Override public Object transform(Object o) {
            for (EndiciaApoFpoFormType t : EndiciaApoFpoFormType.values()) {
                if (t.code.equalsIgnoreCase((String)o) || t.name.equalsIgnoreCase((String)o))
                    return t;
            }
            return null;
        }
    };

    /**
     * Stores only the code, which formTypeFromCodeString reads back to the same constant; a null
     * form type stores null.
     */
    private static Transformer formTypeToCodeString = new Transformer() {
        @Override public Object transform(Object o) {
            if (o == null) {
                return null;
            }
            EndiciaApoFpoFormType t = (EndiciaApoFpoFormType)o;
            return t.code;
        }
    };

    /**
     * Raw form type, kept as a code string under ENDICIA_APO_FPO_FORM_TYPE and converted both ways
     * by the two transformers above.
     */
    private static final PropertyAccessor<EndiciaApoFpoFormType> apoFpoFormTypeAccessor =
        new CustomPropertyAccessor(CUSTOM_APO_FPO_FORM_TYPE).withConversionTo(EndiciaApoFpoFormType.class, formTypeFromCodeString, formTypeToCodeString);
    private static PropertyAccessor generalApoFpoAccessor = new GeneralPropertyAccessor("apoFpoFormType", EndiciaApoFpoFormType.class, orderToEndiciaOrder);

    /**
     * Built from the raw and effective form-type accessors and a pair of _FR_ custom properties,
     * the second of which converts through the same transformers. Its criterion is that the raw
     * form type is not null, and forOrder() turns it into an Order.Freezer.
     */
    public static Order.Freezer apoFpoFormTypeFreezer = new EffectiveValueFreezer<EndiciaApoFpoFormType, Order>(
        generalApoFpoAccessor,
        new GeneralPropertyAccessor("effectiveApoFpoFormType", EndiciaApoFpoFormType.class, orderToEndiciaOrder),
        new CustomPropertyAccessor("_FR_APOFPO_FORMTYPE"),
        new CustomPropertyAccessor("_FR_APOFPO_FORMTYPE_VALUE").withConversionTo(EndiciaApoFpoFormType.class, formTypeFromCodeString, formTypeToCodeString),
        new PropertyCriteria(generalApoFpoAccessor, new NotNull())
    ).forOrder();

    /**
     * Every accessor reads or writes the custom properties of this order, so the wrapper carries
     * no state of its own and any number of wrappers over one order agree.
     */
    private Order self;

    public EndiciaOrder(Order self) {
        this.self = self;
    }

    /**
     * Each constant carries a display name, returned by toString, and a code, which is the value
     * written to the order.
     */
    public enum EndiciaApoFpoFormType {
        CUSTOMS_FORM_CN22("Customs Form CN 22", "Form2976"),
        CUSTOMS_FORM_CP72("Customs Form CP 72", "Form2976A");
        
        public final String name;
        public final String code;

        EndiciaApoFpoFormType(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    };

    /**
     * Reuses the core effective content-type description but replaces its options with the USPS
     * ContentType list.
     */
    public static FieldDescription getContentTypeFieldDescription() {
        return OrderFieldDescriptions.getEffectiveContentTypeFieldDescription().copy().setOptions(ContentType.toDBStrings(), DBString.of(""), true).build();
    }

    /**
     * Offers the two enum constants with a null extra option; through orderToEndiciaOrder the
     * property maps to getEffectiveApoFpoFormType and setEffectiveApoFpoFormType.
     */
    public static FieldDescription getEffectiveApoFpoFormTypeFieldDescription() {
        return FieldDescription.builder()
            .setDisplayName("APO/FPO Form Type")
            .setProperty("effectiveApoFpoFormType", EndiciaApoFpoFormType.class, orderToEndiciaOrder)
            .setOptions(EndiciaApoFpoFormType.values(), null, false)
            .setToolTip("APO/FPO Form Type")
            .build();
    }

    public EndiciaApoFpoFormType getApoFpoFormType() {
        return apoFpoFormTypeAccessor.getValue(self);
    }

    public void setApoFpoFormType(EndiciaApoFpoFormType formType) {
        apoFpoFormTypeAccessor.setValue(self, formType);
    }

    /**
     * For a non-APO/FPO address this returns null even when a form type is stored; the stored
     * value is kept, not cleared.
     */
    public EndiciaApoFpoFormType getEffectiveApoFpoFormType() {
        return self.getShippingAddress().isAPOFPO() ? getApoFpoFormType() : null;
    }

    /**
     * Writes the raw value whatever the address, so on a non-APO/FPO order the effective getter
     * still reports null afterwards.
     */
    public void setEffectiveApoFpoFormType(EndiciaApoFpoFormType formType) {
        setApoFpoFormType(formType);
    }

    /**
     * A missing custom means false; otherwise Boolean.valueOf counts only "true" in any letter
     * case, so "yes" or "1" give false.
     */
    public boolean isBypassAddressValidation() {
        String value = self.getCustom(CUSTOM_BYPASS_VALIDATION);
        if (value == null) {
            return false;
        } else {
            return Boolean.valueOf(value);
        }
    }

    /**
     * Computes date advance based on the difference between effective future ship date
     * and the current Date. 
     * @return An integer representing the number of days between the two dates, or 0 if
     *          there is no future ship date assigned to the order.
     */
    public int getDateAdvance() {
        DBLong futureShipTime = CoreOrderService.getEffectiveFutureShipTime(self);
        trace.debug("Future Ship Time: " + futureShipTime.asDateForce());
        // An unset ship time gives 0, the same result as a ship time that falls later today.
        if (futureShipTime.isSet()) {
            Date date = futureShipTime.asDateForce(); 
            DateTime dateTime = new DateTime(date);
            DateTime today = new DateTime();  
            trace.debug("Future Ship Time: " + futureShipTime.asDateForce());
            // strip time 
            // TODO getDays() will truncate decimals
            return Days.daysBetween(today.withTime(0,0,0,0), dateTime).getDays();
        } else { 
            return 0; 
        }
    }

    /**
     * The raw value is the order's "entryFacility" DBString, and the effective value comes from
     * CoreOrderService. The options list every EndiciaEntryFacility plus DBString.EMPTY.
     */
    public static FieldDescription entryFacilityFieldDescription = FieldDescription.builder()
        .setDisplayName("Entry Facility")
        .setToolTip("Endicia entry facility to use for this order")
        .setProperty("entryFacility", DBString.class)
        .setEffectiveGetter(new OrderGetter<DBString>() {
            @Nullable
            @Override public DBString getValue(@org.jetbrains.annotations.NotNull Order order) {
                return CoreOrderService.getEffectiveEntryFacility(order);
            }
        })
        .setOptions(DBString.toDBStrings(EndiciaEntryFacility.values()), DBString.EMPTY, false)
        .build();

    /**
     * Reads and writes the sort type through the Order's own getter and setter, takes the
     * effective value from CoreOrderService, and offers the EndiciaSortType strings plus
     * DBString.EMPTY.
     */
    public static FieldDescription sortTypeFieldDescription = FieldDescription.builder()
        .setDisplayName("Sort Type")
        .setProperty("sortType", DBString.class,
            new OrderAccessor<DBString>() {
                @Override public void setValue(@org.jetbrains.annotations.NotNull Order o, @Nullable DBString value) {
                    o.setSortType(value);
                }
                @Nullable
                @Override public DBString getValue(@org.jetbrains.annotations.NotNull Order o) {
                    return o.getSortType();
                }
            }
        )
        .setEffectiveGetter(new OrderGetter<DBString>() {
            @Nullable
            @Override public DBString getValue(@org.jetbrains.annotations.NotNull Order o) {
                return CoreOrderService.getEffectiveSortType(o);
            }
        })
        .setOptions(EndiciaSortType.DBStrings(), DBString.EMPTY, true)
        .validates(new Predicate<Order>() {
            @Override public boolean apply(@org.jetbrains.annotations.NotNull Order o) {
                // Any sort-type status other than NORMAL marks the field invalid.
                return CoreOrderService.getSortTypeStatus(o).equals(OrderDataStatus.NORMAL);
            }
        })
        .setToolTip("Endicia sort type to use for this order")
        .build();
}
