/*
 * Reads and writes per-order USPS label options. The confirmation type lives on each box's ship
 * options and is reached through USPSOrderBox; callers see it as one of two display strings. The
 * other four options are booleans kept as strings in the order's custom fields under fixed keys.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The per-order USPS options: the confirmation type of its boxes, and the label options kept in custom fields.
 */
public class USPSOrderOptions {
    /**
     * Custom-field keys; renaming one leaves any value saved under the old key unread.
     */
    private static final String ADDRESS_SERVICE_REQUESTED = "_USPS_ADDRESS_SERVICE_REQUESTED";
    private static final String FLAT_RATE = "_USPS_FLAT_RATE";
    private static final String NO_HOLIDAY = "_USPS_NO_HOLIDAY";
    private static final String NO_WEEKEND = "_USPS_NO_WEEKEND";

    public static class USPSConfirmTypes {
        public static final String DELIVERY_CONFIRMATION = "Delivery Confirmation";
        public static final String SIGNATURE_CONFIRMATION = "Signature Confirmation";

        /**
         * Builds a new array on each call, so callers may change it freely.
         */
        @NotNull
        public static String[] getValues() {
            return new String[]{DELIVERY_CONFIRMATION, SIGNATURE_CONFIRMATION};
        }
    }

    /**
     * Only the first box decides for the whole order, and an order with no boxes reports Delivery
     * Confirmation; any box type that requires a signature maps to Signature Confirmation through
     * getEffectiveConfirmationType.
     */
    @NotNull
    public static String getConfirmType(@NotNull Order order) {
        OrderBox[] boxes = order.getBoxes();
        return boxes.length > 0 && new USPSOrderBox(boxes[0]).getEffectiveConfirmationType().isSignatureRequired()
                ? USPSConfirmTypes.SIGNATURE_CONFIRMATION : USPSConfirmTypes.DELIVERY_CONFIRMATION;
    }

    /**
     * Writes the same type to every box; null or any string other than SIGNATURE_CONFIRMATION,
     * such as "" or "Delivery Confirmation", sets NO_SIGNATURE_REQUIRED.
     */
    public static void setConfirmType(@NotNull Order order, @Nullable String confirmType) {
        for (OrderBox box : order.getBoxes()) {
            new USPSOrderBox(box).setConfirmationType(USPSConfirmTypes.SIGNATURE_CONFIRMATION.equals(confirmType)
                    ? DeliveryConfirmationType.SIGNATURE_REQUIRED : DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);
        }
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, so a null or malformed value
     * reads as false.
     */
    public static boolean isAddressServiceRequested(@NotNull Order order) {
        return Boolean.parseBoolean(order.getCustom(ADDRESS_SERVICE_REQUESTED));
    }

    /**
     * A null value passes null to setCustom; a null field reads back as false.
     */
    public static void setAddressServiceRequested(@NotNull Order order, @Nullable Boolean value) {
        order.setCustom(ADDRESS_SERVICE_REQUESTED, value == null ? null : value.toString());
    }

    public static boolean isFlatRate(@NotNull Order order) {
        return Boolean.parseBoolean(order.getCustom(FLAT_RATE));
    }

    public static void setFlatRate(@NotNull Order order, @Nullable Boolean value) {
        order.setCustom(FLAT_RATE, value == null ? null : value.toString());
    }

    public static boolean isNoHoliday(@NotNull Order order) {
        return Boolean.parseBoolean(order.getCustom(NO_HOLIDAY));
    }

    public static void setNoHoliday(@NotNull Order order, @Nullable Boolean value) {
        order.setCustom(NO_HOLIDAY, value == null ? null : value.toString());
    }

    public static boolean isNoWeekend(@NotNull Order order) {
        return Boolean.parseBoolean(order.getCustom(NO_WEEKEND));
    }

    public static void setNoWeekend(@NotNull Order order, @Nullable Boolean value) {
        order.setCustom(NO_WEEKEND, value == null ? null : value.toString());
    }
}
