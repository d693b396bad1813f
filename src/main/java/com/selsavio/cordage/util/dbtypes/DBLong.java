/*
 * Wraps a long together with a set flag, so that a missing value stays distinct from zero.
 * Factories read the value from text, dates, JDBC result sets and DOM or dom4j nodes, and every
 * absent input maps to the shared UNSET. Dates are held as whole seconds since the epoch, and the
 * date methods multiply by 1000 to get milliseconds back. The class writes itself into
 * PreparedStatement parameters and supplies commons-collections transformers between dates and
 * text. Its arithmetic throws DBUnsetException when an operand is unset.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;
import com.selsavio.java4swift.annotations.NoSwift;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBLong extends DBType<DBLong> implements Comparable<DBLong> {

	public enum Funnel implements com.google.common.hash.Funnel<DBLong> {
		INSTANCE;

		@Override
		public void funnel(@NotNull DBLong entry, @NotNull PrimitiveSink into) {
			// The flag is hashed before the value. Every unset instance carries value 0, so unset
			// values all hash the same.
			into.putBoolean(entry.set).putLong(entry.value);
		}
	}

	private static final long serialVersionUID = 1L;

	public static final DBLong UNSET = new DBLong(); 
	
	private final long value;

	DBLong() {
		super();
		this.value = 0;	
	}

	DBLong(long nValue) {
		super(true);
		this.value = nValue;
	}
	
	@NotNull
	public static DBLong of() {
		return UNSET;
	}

	@NotNull
	public static DBLong of(long nValue) {
		return new DBLong(nValue);
	}
	
	@NotNull
	public static DBLong of(@NotNull DBLong other) {
		return other.isSet() ? DBLong.of(other.value) : UNSET;
	}

	@NotNull
	public static DBLong of(@Nullable String nValue, boolean emptyNull) throws NumberFormatException {
		// Null is always unset, but a blank string counts as unset only when emptyNull is true.
		// Otherwise the blank is parsed and throws NumberFormatException, and parseLong also
		// rejects surrounding spaces.
		if (nValue == null || (emptyNull && nValue.trim().equals(""))) {
			return UNSET;
		}
		return of(Long.parseLong(nValue));
	}

	@Deprecated
	@NotNull
	@NoSwift
	public static DBLong of(@Nullable Date date) {
		if (date == null) {
			return UNSET;
		}
		// Integer division drops the milliseconds and truncates toward zero, so 1500 ms becomes 1
		// and -1500 ms becomes -1.
		return of(date.getTime() / 1000);
	}

	@NotNull
	public static DBLong of(@Nullable DateTime dateTime) {
		if (dateTime == null) {
			return UNSET;
		}
		return of(dateTime.getMillis() / 1000);
	}
	
	@NotNull
	@NoSwift
	public static DBLong of(@NotNull ResultSet rs, String key) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull must be checked after the read to tell NULL
		// from a stored 0.
		Long value = rs.getLong(key);
		return !rs.wasNull() ? of(value) : UNSET;
	}

	@NotNull
	@NoSwift
	public static DBLong of(@NotNull NodeList list) throws IllegalArgumentException, NumberFormatException {
		// No match gives UNSET. More than one match is rejected rather than picking one.
		if (list.getLength() == 0) {
			return UNSET;
		} else if (list.getLength() > 1) {
			throw new IllegalArgumentException("Too many NodeList matches.");
		}
		return of(Long.parseLong(list.item(0).getNodeValue()));
	}

	@NotNull
	@NoSwift
	public static DBLong of(@Nullable Node node) throws NumberFormatException {
		if (node == null) {
			return UNSET;
		}
		return of(Long.parseLong(node.getNodeValue()));
	}

	@NotNull
	@NoSwift
	public static DBLong of(@Nullable org.dom4j.Node node) throws NumberFormatException {
		if (node == null) {
			return UNSET;
		}
		return of(Long.parseLong(node.getStringValue()));
	}
	
	@Nullable
	public Long asLongForce() {
		if (!set) {
			return null;
		}
		return Long.valueOf(value);
	}
	
	@Override
	@NotNull
	public DBLong clear() {
		return of();
	}

	@Override
	@NotNull
	public DBLong clone() {
		return this;
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBLong other = (DBLong) obj;
		// Two unset values are equal whatever their stored value. The values themselves are
		// compared only when both are set.
		return set == other.set && (!set || value == other.value);
	}

	@Override
	@NoSwift
	public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException {
		if (set) {
			s.setLong(i, value);
		} else {
			// Unset values are written as SQL NULL typed as INTEGER.
			s.setNull(i, Types.INTEGER);
		}
	}

	public long longValue(long defval) {
		return !set ? defval :  value;
	}

	@Override
	public String toString() {
		return toString("");
	}

	@NotNull
	public DBString toDBString() {
		// An unset value passes null rather than "" to DBString.of.
		return DBString.of(toString(null));
	}

	@Override
	public String toString(String defaultValue) {
		if (!set) {
			return defaultValue;
		}
		return new Long(value).toString();
	}

	@Override
	public int compareTo(@NotNull DBLong o2) {
		// Compares numerically only when both are set. Any unset operand defers to DBType's
		// ordering.
		return set && o2.set
				? Long.valueOf(value).compareTo(Long.valueOf(o2.value))
				: super.compareTo(o2);
	}

	@NotNull
	public DateTime asDateTime() throws DBUnsetException {
		if (isSet())
			return new DateTime(value * 1000);
		throw new DBUnsetException();
	}

	@NotNull
	@NoSwift
	public Date asDate() throws DBUnsetException {
		if (isSet())
			return new Date(value * 1000);
		throw new DBUnsetException();
	}
	
	@Nullable
	@NoSwift
	public Date asDateForce() {
		try {
			return asDate();
		} catch (DBUnsetException e) {
			return null;
		}
	}
	
	public static class DateToString implements Transformer {
		
		private final DateFormat dateTimeFormat;
		private final String emptyValue;
		
		public DateToString(DateFormat dateTimeFormat, String emptyValue) {
			super();
			this.dateTimeFormat = dateTimeFormat;
			this.emptyValue = emptyValue;
		}

		@Override
		public Object transform(Object input) {
			DBLong dbLong = (DBLong)input;
			Date date = null;
			try {
				date = dbLong.asDate();
			} catch (DBUnsetException e) {
				// Unset input is rendered as the configured emptyValue instead of being formatted.
				return emptyValue;
			}
			return dateTimeFormat.format(date);
		}
		
	}
	
	/**
	 * Adds b to this value and returns the result.
	 * @param b the DBLong you want to add to this value 
	 * @return a new DBLong with the sum value
	 * @throws DBUnsetException if either value is not set
	 */
	@NotNull
	public DBLong add(@NotNull DBLong b) throws DBUnsetException {
		if(!isSet() || !b.isSet()) {
			throw new DBUnsetException();
		}
		return of(value + b.value);
	}

	@NotNull
	public DBLong multiply(long b) throws DBUnsetException {
		if (!isSet()) {
			throw new DBUnsetException();
		}
		if (b == 1) {
			// A factor of 1 returns this same instance. Other factors give a new instance, and the
			// product wraps on long overflow.
			return this;
		}
		return of(value * b);
	}

	@NotNull
	public DBLong divide(int b) throws DBUnsetException {
		if (!isSet()) {
			throw new DBUnsetException();
		}
		if (b == 1) {
			return this;
		}
		// Integer division truncates, so 7 / 2 gives 3. A divisor of 0 throws ArithmeticException.
		return of(value / b);
	}

	public boolean isZero() {
		return isSet() && value == 0;
	}

	@NotNull
	public DBDecimal asDBDecimal() {
		return isSet() ? DBDecimal.of(value) : DBDecimal.of();
	}

	public static class StringToDate implements Transformer {
		
		private final DateFormat dateTimeFormat;

		public StringToDate(DateFormat dateTimeFormat) {
			super();
			this.dateTimeFormat = dateTimeFormat;
		}

		@Override
		@NotNull
		public Object transform(Object input) {
			DBString string = DBString.of((String)input);
			if (string.isNotEmpty()) {
				try {
					// A parsed date goes through of(Date), so it is stored in whole seconds. Empty
					// or unparsable text yields UNSET.
					return DBLong.of(dateTimeFormat.parse(string.toString()));
				} catch (ParseException e) {
					// unparsable input yields an unset value
				}
			}
			return DBLong.of();
		}		
	}

	@Nullable
	public static final Transformer toDate = new Transformer() {

		@Override
		@Nullable
		public Object transform(Object dbLong) {
			DBLong value = (DBLong) dbLong;
			try {
				return value.asDate();
			} catch (DBUnsetException e) {
				// Unset values transform to null rather than throwing.
				return null;
			}
		}

	};

	public static final Transformer fromDate = new Transformer() {
		
		@Override
		@NotNull
		public Object transform(Object date) {
			// A null date becomes UNSET through of(Date).
			return DBLong.of((Date) date);
		}
	};

	@Override
	@NoSwift
	@NotNull
	public com.google.common.hash.Funnel<DBLong> getFunnel() {
		return Funnel.INSTANCE;
	}
}
