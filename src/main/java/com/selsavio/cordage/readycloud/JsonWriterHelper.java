/*
 * Puts one typed database value under a JSON key, always following the same rule. A set value is
 * written. An unset value is written as JSON null only when the caller marks it dirty; otherwise
 * the key is left out. Each method returns whether it put the key. The int, boolean, weight and
 * date variants convert the value to a plain JSON form first, while writeOptionalDBType puts the
 * DBType object itself.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class JsonWriterHelper {
    public static boolean writeOptionalDBType(
        @NotNull String key,
        @NotNull DBType value,
        @NotNull JSONObject json,
        boolean isDirty
    ) {
        boolean didWrite = false;
        if (value.isSet() || isDirty) {
            json.put(key, value.isSet() ? value : JSONObject.NULL);
            didWrite = true;
        }
        return didWrite;
    }

    public static boolean writeOptionalDBInt(
        @NotNull String key,
        @NotNull DBInt value,
        @NotNull JSONObject json,
        boolean isDirty
    ) {
        boolean didWrite = false;
        if (value.isSet() || isDirty) {
            // intValue() is called only after isSet() is true; an unset but dirty int becomes
            // JSONObject.NULL.
            json.put(key, value.isSet() ? value.intValue() : JSONObject.NULL);
            didWrite = true;
        }
        return didWrite;
    }

    public static boolean writeOptionalDBBoolean(
        @NotNull String key,
        @NotNull DBBoolean value,
        @NotNull JSONObject json,
        boolean isDirty
    ) {
        boolean didWrite = false;
        if (value.isSet() || isDirty) {
            json.put(key, value.isSet() ? value.booleanValue(false) : JSONObject.NULL);
            didWrite = true;
        }
        return didWrite;
    }

    static boolean writeOptionalDBWeight(
        @NotNull String key,
        @NotNull DBWeight weight,
        @NotNull JSONObject json,
        boolean isDirty
    ) {
        boolean didWrite = false;
        if (weight.isSet()) {
            // Weights are always expressed in grams. The value is formatted to three decimals,
            // then a space, then the unit abbreviation.
            DBWeight.Unit unit = DBWeight.Unit.G;
            json.put(key, String.format("%s %s", weight.toStringWithDecimals(unit, 3, null), unit.getAbbreviation()));
            didWrite = true;
        } else if (isDirty) {
            json.put(key, JSONObject.NULL);
            didWrite = true;
        }
        return didWrite;
    }

    static boolean writeOptionalDBLongDate(
        @NotNull String key,
        @NotNull DBLong date,
        @NotNull JSONObject json,
        boolean isDirty
    ) {
        boolean didWrite = false;
        if (date.isSet()) {
            // The long is taken as epoch seconds and placed at the UTC offset. For example, 86400
            // formats with ISO_DATE_TIME as 1970-01-02T00:00:00Z.
            ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(date.asLongForce()), ZoneId.of("Z"));
            json.put(key, dateTime.format(DateTimeFormatter.ISO_DATE_TIME));
            didWrite = true;
        } else if (isDirty) {
            json.put(key, JSONObject.NULL);
            didWrite = true;
        }
        return didWrite;
    }
}
