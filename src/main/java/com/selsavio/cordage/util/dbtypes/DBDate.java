/*
 * Wraps an optional Joda DateTime for database use, with one shared unset instance and a new
 * instance for each set value. Factories accept JDBC timestamps, java.util.Date, Joda instants,
 * DBLong values and epoch seconds, and several of them zero the milliseconds. Readers either throw
 * DBUnsetException, return null or fall back to a default string, and fillIn writes a Timestamp or
 * SQL NULL. Static Transformers and Gson deserializers convert to and from epoch seconds and
 * yyyy-MM-dd text.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.selsavio.java4swift.annotations.NoSwift;

import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Value object representing nullable/unset date-time values.
 */
public class DBDate extends DBType<DBDate> {
    private static final long serialVersionUID = 1L;
    private static Logger log = Logger.getLogger(DBDate.class);

    public enum Funnel implements com.google.common.hash.Funnel<DBDate> {
        INSTANCE;

        @Override
        public void funnel(@NotNull DBDate entry, @NotNull PrimitiveSink into) {
            // An unset date writes false and 0, the same bytes every time, in step with equals,
            // which treats all unset values as one.
            into.putBoolean(entry.set).putLong(entry.value != null ? entry.value.getMillis() : 0);
        }
    }

    private static final DBDate UNSET = new DBDate();

    @Nullable
    private final DateTime value;

    private DBDate() {
        super(false);
        value = null;
    }

    private DBDate(@Nullable DateTime aValue) {
        // A null DateTime yields an unset instance that is not the shared UNSET, though equals
        // still treats the two as equal.
        super(aValue != null);
        value = aValue;
    }

    @NotNull
    public static DBDate of() {
        return UNSET;
    }

    @NotNull
    public static DBDate of(@Nullable DateTime aValue) {
        // Milliseconds are kept as given here, while the JDBC, Date and ReadableDateTime factories
        // zero them.
        return new DBDate(aValue);
    }

    @NotNull
    @NoSwift
    public static DBDate of(@NotNull ResultSet rs, String key) throws SQLException {
        Timestamp ts = rs.getTimestamp(key);
        // wasNull is checked after getTimestamp so SQL NULL maps to UNSET; stored milliseconds are
        // zeroed.
        return !rs.wasNull() ? of(new DateTime(ts).withMillisOfSecond(0)) : UNSET;
    }

    @Deprecated
    @NotNull
    @NoSwift
    public static DBDate of(@Nullable Date val) {
        return val != null ? of(new DateTime(val).withMillisOfSecond(0)) : UNSET;
    }

    @NotNull
    @NoSwift
    public static DBDate of(@Nullable ReadableDateTime val) {
        return val != null ? of(new DateTime(val).withMillisOfSecond(0)) : UNSET;
    }

    @NotNull
    public static DBDate of(@NotNull DBLong ts) {
        return of(ts.asDateForce());
    }

    /**
     * @param ts seconds since 1970
     */
    @NotNull
    public static DBDate of(long ts) {
        // Seconds are scaled to milliseconds, so 90 gives 90000 ms, which is 1970-01-01T00:01:30
        // UTC; the Date factory then zeroes the milliseconds.
        return of(new Date(ts * 1000L));
    }

    @Nullable
    public DateTime asDateTime() throws DBUnsetException {
        if (!set) {
            throw new DBUnsetException();
        }
        return value;
    }

    @Nullable
    public DateTime asDateTimeForce() {
        if (!set) {
            return null;
        }
        return value;
    }

    @Override
    @NotNull
    public DBDate clear() {
        return of();
    }

    @NoSwift
    @Override
    public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException {
        if (!set) {
            // Unset is written as a SQL NULL of type TIMESTAMP.
            s.setNull(i, Types.TIMESTAMP);
            return;
        }
        // The Timestamp carries the same instant in epoch milliseconds.
        Timestamp sqlDate = new Timestamp(value.getMillis());
        s.setTimestamp(i, sqlDate);
    }

    @Override
    @NotNull
    public DBDate clone() {
        // The value is final and a Joda DateTime is immutable, so the instance serves as its own
        // copy.
        return this;
    }

    @Override
    public String toString() {
        if (!set) {
            return "N/A";
        }
        return value.toString();
    }

    @Override
    public String toString(String def) {
        // A null formatter makes Joda fall back to its ISO format, so set values print as
        // toString() does and unset ones yield def.
        return toString(null, def);
    }

    @NoSwift
    public String toString(DateTimeFormatter format, String defaultValue) {
        if (!set) {
            return defaultValue;
        }
        return value.toString(format);
    }

    public String dateString() {
        if (!set) {
            return "";
        }

        // The medium date style follows the default locale and leaves out the time of day.
        return value.toString(DateTimeFormat.mediumDate());
    }

    public boolean equals(@NotNull DBDate d) {
        // Instants are compared with compareTo, which ignores time zone and chronology, so 12:00Z
        // equals 13:00+01:00; any two unset dates are equal.
        return set == d.set && (!set || value.compareTo(d.value) == 0);
    }

    @Override
    public boolean equals(Object o) {
        // Any argument that is not a DBDate, including null, gives false.
        return o instanceof DBDate && equals((DBDate) o);
    }

    @Override
    public int compareTo(@NotNull DBDate o2) {
        // When both dates are set they sort chronologically; otherwise DBType.compareTo decides.
        return set && o2.set ? value.compareTo(o2.value) : super.compareTo(o2);
    }

    @NotNull
    public static Transformer fromSecondsString = new Transformer() {
        @Override
        @NotNull
        public Object transform(@Nullable Object value) {
            if (value == null) {
                return DBDate.of();
            }

            // The input's toString is parsed as seconds, so "60" becomes 60000 ms, while "1.5" or
            // "abc" give UNSET.
            String seconds = value.toString();
            try {
                long secondsLong = Long.parseLong(seconds);
                return DBDate.of(new DateTime(secondsLong * 1000));
            } catch (NumberFormatException e) {
                return DBDate.of();
            }
        }
    };

    @NotNull
    public static Transformer toSecondsString = new Transformer() {
        @Override
        @Nullable
        public Object transform(@Nullable Object value) {
            if (value == null) return null;
            DBDate date = (DBDate) value;
            try {
                // Integer division truncates, so 1999 ms gives "1"; an unset date lands in the
                // catch and gives null.
                return Long.toString(date.asDateTime().getMillis() / 1000l);
            } catch (DBUnsetException e) {
                return null;
            }
        }
    };

    @NotNull
    @NoSwift
    @Override
    public com.google.common.hash.Funnel<DBDate> getFunnel() {
        return Funnel.INSTANCE;
    }

    @NotNull
    public static JsonDeserializer<DBDate> jsonDeserializerFromLong = new JsonDeserializer<DBDate>() {
        @Override
        @NotNull
        public DBDate deserialize(@Nullable JsonElement json, @NotNull Type typeOfT, @NotNull JsonDeserializationContext context) throws JsonParseException {
            // The JSON number is read as milliseconds and reduced to seconds, so 1234567 becomes
            // 1234 seconds, or 1234000 ms, and the sub-second part is lost; null gives UNSET.
            return json == null ? DBDate.of() : DBDate.of(json.getAsLong() / 1000l);
        }
    };

    @NotNull
    public static JsonDeserializer<DBDate> jsonDeserializerFromIsoDateText = new JsonDeserializer<DBDate>() {
        @NotNull
        public DBDate deserialize(@Nullable JsonElement json,
                                  @NotNull Type typeOfT,
                                  @NotNull JsonDeserializationContext context) {
            if (json == null) {
                return DBDate.of();
            }
            try {
                // A new SimpleDateFormat is built on each call, so its mutable parse state is
                // never shared; the day is read as midnight in the default time zone, and the Date
                // factory zeroes milliseconds.
                return DBDate.of((new SimpleDateFormat("yyyy-MM-dd")).parse(json.getAsString()));
            }
            catch (ParseException e) {
                // Unparseable text is logged and turned into UNSET instead of failing
                // deserialization.
                log.warn("Expected date but found '" + json.getAsString() + "'.");
                return DBDate.of();
            }
        }
    };
}
