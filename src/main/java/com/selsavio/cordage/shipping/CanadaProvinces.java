package com.selsavio.cordage.shipping;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Canadian provinces and territories with their postal abbreviations.
 */
public class CanadaProvinces {
    private static final String[][] provinces = {
        {"Alberta", "AB"}, {"British Columbia", "BC"}, {"Manitoba", "MB"}, {"New Brunswick", "NB"},
        {"Newfoundland and Labrador", "NL"}, {"Northwest Territories", "NT"}, {"Nova Scotia", "NS"},
        {"Nunavut", "NU"}, {"Ontario", "ON"}, {"Prince Edward Island", "PE"}, {"Quebec", "QC"},
        {"Saskatchewan", "SK"}, {"Yukon", "YT"},
    };

    /**
     * @return the abbreviation of the province with that name, any case; null when no province has it.
     */
    @Nullable
    public static String getAbbreviation(@NotNull String name) {
        for (String[] province : provinces) {
            if (province[0].equalsIgnoreCase(name.trim())) {
                return province[1];
            }
        }
        return null;
    }
}
