/*
 * Lists customer classifications with their UPS code and display name. byName resolves stored text
 * by exact, case-sensitive match on the display name and falls back to RETAIL. For example,
 * "Occasional" gives code "03", while "occasional" gives RETAIL with "04".
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public enum CustomerClassification {

    WHOLESALE("01", "Wholesale"),
    OCCASSIONAL("03", "Occasional"),
    RETAIL("04", "Retail");

    private String name;
    private String code;

    private CustomerClassification(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public static CustomerClassification byName(@NotNull DBString string) {
        for (CustomerClassification each : CustomerClassification.values()) {
            if (each.getName().equals(string.toString())) {
                return each;
            }
        }
        return RETAIL;
    }


}
