/*
 * Immutable hour, minute and second value carrying DBType's set flag, with one shared unset
 * instance standing for "no value". Values come from the static factories: plain fields, a Joda
 * TimeOfDay, a millisecond timestamp, a four-character hhmm string, the current clock, or JSON
 * text. Equality, ordering and the hashing Funnel all look at the set flag plus the three fields.
 * Output is either compact hhmm or a localized medium time, and the nested Transformers wrap both
 * directions for collection pipelines. Writing into a PreparedStatement is not supported.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.selsavio.java4swift.annotations.NoSwift;

import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.TimeOfDay;
import org.joda.time.format.DateTimeFormat;

/**
 * Immutable time of day (hours, minutes, seconds) with the set semantics
 * of DBType, so users can know if a value was set or not.
 */
public class DBTimeOfDay extends DBType<DBTimeOfDay> {
	private static final long serialVersionUID = 1L;

	/**
	 * Used only by the JSON deserializer, to warn when text cannot be parsed as a time.
	 */
	private static Logger log = Logger.getLogger(DBTimeOfDay.class);

	private final int hours;
	private final int minutes;
	private final int seconds;

	public static enum Funnel implements com.google.common.hash.Funnel<DBTimeOfDay> {
		INSTANCE;

		@Override
		public void funnel(@NotNull DBTimeOfDay entry, @NotNull PrimitiveSink into) {
			// DBType.hashCode hashes what this feeds, in this order: set flag, hours, minutes,
			// seconds. It uses the same fields as equals, so equal instances hash alike.
			into.putBoolean(entry.set).putInt(entry.hours).putInt(entry.minutes).putInt(entry.seconds);
		}
	}

	/**
	 * Returned by of() and clear(). Since equals compares values rather than identity, any unset
	 * instance with zero fields also equals this one.
	 */
	private static final DBTimeOfDay UNSET = new DBTimeOfDay();

	/**
	 * Pads to two digits, so 7 formats as "07".
	 */
	private static final DecimalFormat _00 = new DecimalFormat("00");

	private DBTimeOfDay() {
		super(false);
		hours = 0;
		minutes = 0;
		seconds = 0;
	}

	private DBTimeOfDay(int hours, int minutes, int seconds) {
		super(true);
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
	}

	@NotNull
	public static DBTimeOfDay of() {
		return UNSET;
	}

	@NotNull
	public static DBTimeOfDay of(int hours, int minutes, int seconds) {
		return new DBTimeOfDay(hours, minutes, seconds);
	}

	@Deprecated
	@NotNull
	@NoSwift
	public static DBTimeOfDay of(@Nullable TimeOfDay val) {
		return val != null ? of(val.getHourOfDay(), val.getMinuteOfHour(), val.getSecondOfMinute()) : UNSET;
	}

	@NotNull
	public static DBTimeOfDay of(long ts) {
		// Joda reads the hour, minute and second of the instant in the default time zone;
		// of(TimeOfDay) then drops the milliseconds.
		return of(new TimeOfDay(ts));
	}

	@Override
	@NotNull
	public DBTimeOfDay clear() {
		return of();
	}

	/** @return hours part of TimeOfDay **/
	public int getHours() {
		return hours;
	}

	/** @return minutes part of TimeOfDay **/
	public int getMinutes() {
		return minutes;
	}

	/** @return seconds part of TimeOfDay **/
	public int getSeconds() {
		return seconds;
	}

	/** @return this instance, which is immutable */
	@Override
	@NotNull
	public DBTimeOfDay clone() {
		// Returning this is enough because every field is final.
		return this;
	}

	/**
	 * Not supported for this type.
	 */
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gets the time as an hhmm string, or defaultValue if unset
	 */
	public String toHHMMString(String defaultValue) {
		if (isSet()) {
			// Seconds are dropped, so 09:05:42 gives "0905".
			return (_00.format(hours) + _00.format(minutes));
		}
		return defaultValue;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		DBTimeOfDay other = (DBTimeOfDay)obj;
		// Unset instances always hold zeros, so any two unset values are equal.
		if (set != other.set)
			return false;
		if (hours != other.hours)
			return false;
		if (minutes != other.minutes)
			return false;
		if (seconds != other.seconds)
			return false;

		return true;
	}

	@Override
	public int compareTo(@NotNull DBTimeOfDay o2) {
		// If either side is unset, DBType orders unset before set and treats two unset values as
		// equal.
		if (!set || !o2.set)
			return super.compareTo(o2);
		// Compares hours, then minutes, then seconds; for 10:05:00 against 10:04:59 the hours tie
		// and 5 > 4 gives 1.
		return hours > o2.hours ? 1 : hours < o2.hours ? -1 :
		       minutes > o2.minutes ? 1 : minutes < o2.minutes ? -1 :
		       seconds > o2.seconds ? 1 : seconds < o2.seconds ? -1 :
		       0;
	}

	/**
	 * Parses hhmm time, or returns an unset value if input is null or
	 * not four characters long.
	 */
	@NotNull
	public static DBTimeOfDay fromHHMMString(@Nullable String string) {
		// The length must be exactly 4, so "9:30" or "930" returns unset rather than failing.
		if (string == null || string.length() != 4) {
			return DBTimeOfDay.of();
		}

		// For "0930", hours is 9 and minutes is 30; non-digit text makes Integer.parseInt throw
		// NumberFormatException.
		int hours = Integer.parseInt(string.substring(0, 2)), minutes = Integer.parseInt(string.substring(2));
		return DBTimeOfDay.of(hours, minutes, 0);
	}

	/** Returns the current time (hours and minutes) as a DBTimeOfDay */
	@NotNull
	public static DBTimeOfDay now() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(new Date());
		// Seconds are forced to 0, matching the hh:mm precision of the hhmm methods.
		return of(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
	}

	@NotNull
	public static Transformer fromHHMMString = new Transformer() {

		@NotNull
		@Override
		public Object transform(Object o) {
			String string = (String)o;
			// The input must be a String or null; null maps to unset.
			return string != null ? DBTimeOfDay.fromHHMMString(string) : DBTimeOfDay.of();
		}
	};

	public static class ToHHMMString implements Transformer {
		private String defaultValue;

		public ToHHMMString(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		@Override
		public Object transform(Object input) {
			DBTimeOfDay v = (DBTimeOfDay)input;
			return v.toHHMMString(this.defaultValue);
		}
	}

	public static class ToHHMMStringForDisplay implements Transformer {
		private String emptyValue;

		public ToHHMMStringForDisplay(String emptyValue) {
			this.emptyValue = emptyValue;
		}

		@Override
		public Object transform(Object input) {
			DBTimeOfDay v = (DBTimeOfDay)input;
			// Set values print as a localized medium time, and unset values print as emptyValue.
			return v.toString(emptyValue);
		}
	}

	@Override
	@Nullable
	@Contract("!null->!null")
	public String toString(@Nullable String def) {
		if (!isSet()) {
			return def;
		}
		// The date part comes from the current DateTime but is ignored, since mediumTime prints
		// only the time in the default locale.
		return new DateTime().withHourOfDay(hours).withMinuteOfHour(minutes).withSecondOfMinute(seconds).toString(DateTimeFormat.mediumTime());
	}

	@Override
	public String toString() {
		return toString("");
	}

	@Override
	@NotNull
	public com.google.common.hash.Funnel<DBTimeOfDay> getFunnel() {
		return DBTimeOfDay.Funnel.INSTANCE;
	}

	@NotNull
	public static JsonDeserializer<DBTimeOfDay> jsonDeserializerFromText = new JsonDeserializer<DBTimeOfDay>() {
		@NotNull
		@Override
		public DBTimeOfDay deserialize(@Nullable JsonElement json, @NotNull Type typeOfT, @NotNull JsonDeserializationContext context) {
			if (json == null) {
				return DBTimeOfDay.of();
			}

			try {
				// SimpleDateFormat parses in the default zone and TimeOfDay reads back in the same
				// zone, so "14:30:05" yields 14, 30, 5. Because the parser is lenient by default,
				// "25:00:00" rolls over to 01:00:00.
				return DBTimeOfDay.of(new SimpleDateFormat("HH:mm:ss").parse(json.getAsString()).getTime());
			} catch (ParseException e) {
				log.warn("Expected time but found '" + json.getAsString() + "'.");
				return DBTimeOfDay.of();
			}
		}
	};
}
