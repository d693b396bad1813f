/*
 * Lists the package types offered for stamps shipments. Each type has a display name and a code.
 * The one-argument constructor uses the same text for both. Some types have a different code:
 * MEDIUM_FLAT_RATE_BOX has name "Medium Flat Rate Box" and code "Flat Rate Box". findByName
 * matches on names only. getAllPackageTypeNames returns every name except the one for CUBIC.
 */
package com.selsavio.cordage.stamps;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum PackageType {
    LARGE_FLAT_RATE_BOX("Large Flat Rate Box"),
    MEDIUM_FLAT_RATE_BOX("Medium Flat Rate Box", "Flat Rate Box"),
    SMALL_FLAT_RATE_BOX("Small Flat Rate Box"),
    LARGE_PACKAGE("Large Package"),
    FLAT_RATE_ENVELOPE("Flat Rate Envelope"),
    FLAT_RATE_PADDED_ENVELOPE("Flat Rate Padded Envelope"),
    PACKAGE("Package"),
    LARGE_ENVELOPE_OR_FLAT_RATE("Large Envelope or Flats", "Large Envelope or Flat"),
    THICK_ENVELOPE("Thick Envelope"),
    OVERSIZED_PACKAGE("Oversized Package"),
    REGIONAL_RATE_BOX_A("Regional Rate Box A"),
    REGIONAL_RATE_BOX_B("Regional Rate Box B"),
    REGIONAL_RATE_BOX_C("Regional Rate Box C"),
    LEGAL_FLAT_RATE_ENVELOPE("Legal Flat Rate Envelope"),
    APO_FPO_LARGE_FLAT_RATE_BOX("APO/FPO Large Flat Rate Box", "Large Flat Rate Box"),
    CUBIC("Flat Rate Select", "Cubic");

    /**
     * Codes are not unique: LARGE_FLAT_RATE_BOX and APO_FPO_LARGE_FLAT_RATE_BOX both have code
     * "Large Flat Rate Box".
     */
    public String code;
    public String name;

    /**
     * Arguments come as name then code, the reverse of the field order above.
     */
    PackageType(String name, String code) {
        this.code = code;           this.name = name;
    }

    PackageType(String codeAndName) {
        this(codeAndName, codeAndName);
    }

    @Override
    public String toString() {
        return name;
    }

    @Nullable
    public static PackageType findByName(String name) {
        // A null name throws NullPointerException here. "  package " is trimmed and matched
        // ignoring case, so it returns PACKAGE. "Cubic" returns null because codes are not
        // searched.
        name = name.trim();

        for (PackageType t : PackageType.values())
            if (t.name.equalsIgnoreCase(name))
                return t;

        return null;
    }

    @NotNull
    public static List<String> getAllPackageTypeNames() {
        List<String> packageTypeNames = new ArrayList<String>();

        for (PackageType pt : PackageType.values()) {
            packageTypeNames.add(pt.name);
        }

        // Cubic is left out of the offered names
        packageTypeNames.remove(PackageType.CUBIC.name);

        return packageTypeNames;
    }
}
