/*
 * Keeps the states and the District of Columbia in one name-to-abbreviation map, filled once by
 * the static block, and looks up either side by walking every entry in table order. Both lookups
 * trim only the argument and ignore case. On a miss, getStateName hands back the argument itself
 * while getAbbreviation gives null, so callers must handle the two misses differently.
 */
package com.selsavio.cordage.shipping;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The US states (and the District of Columbia) with their postal abbreviations.
 */
public class USStates {
    /**
     * A LinkedHashMap keeps the order of the table below, so the lookups meet entries in that
     * order and getStateNames yields the names in it.
     */
    private static final Map<String, String> abbreviations = new LinkedHashMap<>();

    static {
        // Each row is name then abbreviation. The name becomes the map key, so a repeated name
        // would keep only its last abbreviation.
        String[][] states = {
            {"Alabama", "AL"}, {"Alaska", "AK"}, {"Arizona", "AZ"}, {"Arkansas", "AR"}, {"California", "CA"},
            {"Colorado", "CO"}, {"Connecticut", "CT"}, {"Delaware", "DE"}, {"District of Columbia", "DC"},
            {"Florida", "FL"}, {"Georgia", "GA"}, {"Hawaii", "HI"}, {"Idaho", "ID"}, {"Illinois", "IL"},
            {"Indiana", "IN"}, {"Iowa", "IA"}, {"Kansas", "KS"}, {"Kentucky", "KY"}, {"Louisiana", "LA"},
            {"Maine", "ME"}, {"Maryland", "MD"}, {"Massachusetts", "MA"}, {"Michigan", "MI"},
            {"Minnesota", "MN"}, {"Mississippi", "MS"}, {"Missouri", "MO"}, {"Montana", "MT"},
            {"Nebraska", "NE"}, {"Nevada", "NV"}, {"New Hampshire", "NH"}, {"New Jersey", "NJ"},
            {"New Mexico", "NM"}, {"New York", "NY"}, {"North Carolina", "NC"}, {"North Dakota", "ND"},
            {"Ohio", "OH"}, {"Oklahoma", "OK"}, {"Oregon", "OR"}, {"Pennsylvania", "PA"},
            {"Rhode Island", "RI"}, {"South Carolina", "SC"}, {"South Dakota", "SD"}, {"Tennessee", "TN"},
            {"Texas", "TX"}, {"Utah", "UT"}, {"Vermont", "VT"}, {"Virginia", "VA"}, {"Washington", "WA"},
            {"West Virginia", "WV"}, {"Wisconsin", "WI"}, {"Wyoming", "WY"},
        };
        for (String[] state : states) {
            abbreviations.put(state[0], state[1]);
        }
    }

    /**
     * @return the state's name for its abbreviation, or the abbreviation when it names no state.
     */
    @NotNull
    public static String getStateName(@NotNull String abbreviation) {
        for (Map.Entry<String, String> state : abbreviations.entrySet()) {
            // Only the argument is trimmed, and case is ignored, so " ny " gives "New York". A
            // miss returns the argument untrimmed, so " PR " comes back as " PR ".
            if (state.getValue().equalsIgnoreCase(abbreviation.trim())) {
                return state.getKey();
            }
        }
        return abbreviation;
    }

    /**
     * @return the abbreviation of the state with that name, any case; null when no state has it.
     */
    @Nullable
    public static String getAbbreviation(@NotNull String name) {
        for (Map.Entry<String, String> state : abbreviations.entrySet()) {
            // Matches whole names only: "new york " gives "NY", while "New" matches nothing and
            // gives null.
            if (state.getKey().equalsIgnoreCase(name.trim())) {
                return state.getValue();
            }
        }
        return null;
    }

    @NotNull
    public static Iterable<String> getStateNames() {
        // Returns the map's key set view rather than a copy, iterated in table order.
        return abbreviations.keySet();
    }
}
