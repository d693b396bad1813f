package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

/**
 * "T": the part number (30) of an item of an international package; its URL, description and attribute records
 * follow.
 */
public class ItemNameRecord extends EpdiRecord {
    @NotNull
    private final DBString partNumber;

    public ItemNameRecord(@NotNull DBString partNumber) {
        this.partNumber = partNumber;
    }

    @Override
    public String validateAndGetStringRepresenation() throws IncompleteDataException {
        mandatory("Part Number", partNumber);
        return "T" +
                alphaNumeric(partNumber, 30) +
                "\r\n";
    }
}
