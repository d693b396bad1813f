/*
 * Trims the text, parses it with Joda's ISO date-time parser to epoch milliseconds and wraps the
 * result in a DBLong; text that does not parse throws.
 */
package com.selsavio.cordage.xml;

import com.selsavio.cordage.util.dbtypes.DBLong;

import org.jetbrains.annotations.NotNull;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Reads xs:dateTime values.
 */
public class XMLDateTimeParser {
    @NotNull
    public static DBLong parseDateTime(@NotNull String dateTime) {
        return DBLong.of(ISODateTimeFormat.dateTimeParser().parseMillis(dateTime.trim()));
    }
}
