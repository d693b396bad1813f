/*
 * Lists the order fields that email templates may use. Each constant pairs a readable description
 * with a ValueGetter that reads the field from an Order, and getValue turns the result into a
 * String while keeping null. The enum name is the placeholder key, as getTemplate and
 * TemplateEngine show. The description serves as display text and as the key for
 * findByDescription.
 */
package com.selsavio.cordage.email;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.GeneralPropertyAccessor;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddressFieldDescriptions;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.ValueGetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TemplateVariable {
    /**
     * Constant names are the keys templates reference, so renaming one changes the placeholder a
     * template must use.
     */
    SHIP_VIA("Ship Via", OrderFieldDescriptions.getShipViaFieldDescription().getAbsoluteEffectiveGetter()),
    SHIP_TYPE("Ship Type", OrderFieldDescriptions.getShipTypeFieldDescription().getAbsoluteEffectiveGetter()),
    CARRIER("Carrier", OrderFieldDescriptions.shipViaProviderGetter),
    ORDER_NUMBER("Order Number", OrderFieldDescriptions.orderNumber.getAbsoluteEffectiveGetter()),
    TRACKING_NUMBERS("Tracking Numbers", OrderFieldDescriptions.trackingNumbers),
    LINE_ITEMS("Line Items", OrderFieldDescriptions.itemsAndPartNumbersLineSeparated),
    /**
     * Address fields read the shipping address: each address field description is placed inside
     * the shipping address with in(), and its accessor serves as the getter.
     */
    SHIP_TO_FIRST_NAME("Ship To First Name", OrderAddressFieldDescriptions.nameFirstFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIP_TO_LAST_NAME("Ship To Last Name", OrderAddressFieldDescriptions.nameLastFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIP_DATE("Ship Date", new GeneralPropertyAccessor("getShipDBDate.dateString", String.class)),
    /**
     * Anonymous getter for a value with no field description, delegating to CoreOrderService for
     * the carrier's tracking link.
     */
    CARRIER_TRACKING_LINK("Carrier Tracking Link", new OrderGetter<String>() {
        @Override @Nullable
        public String getValue(@NotNull Order target) {
            return CoreOrderService.getShipViaProviderTrackingLink(target);
        }
    }),
    SHIP_TO_COMPANY_NAME("Ship To Company Name", OrderAddressFieldDescriptions.companyFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    PRODUCT_URL("Product URL", new GeneralPropertyAccessor("productUrlLineSeparated", String.class)),
    PRIMARY_ID("Primary ID", new GeneralPropertyAccessor("id", String.class)),
    SHIPTO_ADDRESS_LINE1("Ship To Address Line 1", OrderAddressFieldDescriptions.addressFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIPTO_ADDRESS_LINE2("Ship To Address Line 2", OrderAddressFieldDescriptions.addressAptFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIPTO_CITY("Ship To City", OrderAddressFieldDescriptions.cityFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIPTO_STATE("Ship To State", OrderAddressFieldDescriptions.stateFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIPTO_ZIP("Ship To Zip", OrderAddressFieldDescriptions.zipFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor()),
    SHIPTO_PHONE("Ship To Phone", OrderAddressFieldDescriptions.phoneFieldDescription.in(OrderFieldDescriptions.shippingAddressFieldDescription).getAccessor());

    private String description;
    private ValueGetter propertyAccessor;

    TemplateVariable(String description,
                     ValueGetter propertyAccessor) {
        this.description = description;
        this.propertyAccessor = propertyAccessor;
    }


    /**
     * String.valueOf is applied only to non-null results, so a missing field stays null and
     * TemplateEngine renders it as an empty string.
     */
    public String getValue(Order o) {
        Object value = propertyAccessor.getValue(o);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public String toString() {
        return description;
    }

    /**
     * Exact, case-sensitive match on description: "Ship To Zip" gives SHIPTO_ZIP, while "ship to
     * zip" gives null.
     */
    @Nullable
    public static TemplateVariable findByDescription(String variable) {
        for (TemplateVariable v : values()) {
            if (v.description.equals(variable)) {
                return v;
            }
        }
        return null;
    }

    /**
     * For example, ORDER_NUMBER yields "{{ ORDER_NUMBER }}", the key that TemplateEngine fills in.
     */
    public String getTemplate() {
        return "{{ " + this.name() + " }}";
    }
}
