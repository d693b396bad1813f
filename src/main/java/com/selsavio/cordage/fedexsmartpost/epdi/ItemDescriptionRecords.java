/*
 * Splits an item description into "W" lines of 50 characters, each an anonymous EpdiRecord padded
 * with spaces to the full width.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The description of an item as "W" records of 50 characters each, at most four.
 */
public class ItemDescriptionRecords extends ArrayList<EpdiRecord> {
    private static final int WIDTH = 50;
    private static final int MAX_RECORDS = 4;

    public ItemDescriptionRecords(@NotNull DBString description) {
        String text = description.toString("").trim();
        // The trimmed text is cut every 50 characters, and anything past the fourth piece is
        // dropped. 120 characters give three records (50, 50, 20); 230 give four covering the
        // first 200; an empty description gives none.
        for (int i = 0; i < text.length() && size() < MAX_RECORDS; i += WIDTH) {
            final DBString part = DBString.of(text.substring(i, Math.min(text.length(), i + WIDTH)));
            add(new EpdiRecord() {
                @Override
                public String validateAndGetStringRepresenation() {
                    return "W" +
                            alphaNumeric(part, WIDTH) +
                            "\r\n";
                }
            });
        }
    }
}
