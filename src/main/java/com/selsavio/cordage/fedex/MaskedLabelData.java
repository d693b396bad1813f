/*
 * Lists the label fields that can be masked, and packs a set of them into an int bit mask and
 * back.
 */
package com.selsavio.cordage.fedex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum MaskedLabelData {
    CUSTOMS_VALUE,
    DUTIES_AND_TAXES_PAYOR_ACCOUNT_NUMBER,
    SHIPPER_ACCOUNT_NUMBER,
    TERMS_AND_CONDITIONS,
    TRANSPORTATION_CHARGES_PAYOR_ACCOUNT_NUMBER,;

    /**
     * The bit is 1 << ordinal; for example, SHIPPER_ACCOUNT_NUMBER (ordinal 2) gives 4, so
     * reordering or inserting constants changes what stored masks mean.
     */
    public int getBit() {
        return 1 << this.ordinal();
    }

    /**
     * For example, CUSTOMS_VALUE becomes "Customs value".
     */
    @NotNull
    public String getTitle() {
        String lowerString = this.name().toLowerCase().replace("_", " ");
        return lowerString.substring(0, 1).toUpperCase() + lowerString.substring(1);
    }

    /**
     * For example, 5 gives CUSTOMS_VALUE and SHIPPER_ACCOUNT_NUMBER; bits with no matching
     * constant are ignored.
     */
    @NotNull
    public static MaskedLabelData[] fromIntToArray(int i) {
        List<MaskedLabelData> list = new ArrayList<>();
        for (MaskedLabelData v : MaskedLabelData.values()) {
            if ((v.getBit() & i) != 0) {
                list.add(v);
            }
        }
        return list.toArray(new MaskedLabelData[list.size()]);
    }

    public static int fromArrayToInt(@NotNull MaskedLabelData[] maskedData) {
        int i = 0;
        for (MaskedLabelData v : maskedData) {
            i |= v.getBit();
        }
        return i;
    }
}
