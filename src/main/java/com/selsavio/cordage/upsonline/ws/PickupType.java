/*
 * Lists the UPS pickup types with their two-digit codes and display names; the constructor takes
 * the code first, then the name.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public enum PickupType {
    DAILY_PICKUP("01", "Daily Pickup"),

    CUSTOMER_COUNTER("03", "Customer Counter"),

    ONE_TIME_PICKUP("06", "One Time Pickup"),
    ON_CALL_AIR("07", "On Call Air"),
    SUGGESTED_RETAIL("11", "Suggested Retail Rates"),
    LETTER_CENTER("19", "Letter Center"),
    AIR_SERVICE_CENTER("20", "Air Service Center");

    private String name;
    private String code;

    private PickupType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares the stored text exactly against each display name and returns DAILY_PICKUP when
     * none match. For example, "On Call Air" gives code "07", while "Suggested Retail" without
     * "Rates" falls back to code "01".
     */
    public static PickupType byName(@NotNull DBString string) {
        for (PickupType each : PickupType.values()) {
            if (each.getName().equals(string.toString())) {
                return each;
            }
        }
        return DAILY_PICKUP;
    }
}
