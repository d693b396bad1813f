/*
 * String wrapper that tracks whether a value is present, separating an unset value from an empty
 * one, for JDBC columns, XML nodes and text transformations. Factories return the shared UNSET for
 * null input and the shared EMPTY for "", and the stored value is never null, so methods can use
 * it without null checks. Transformations return new instances, usually passing unset through
 * unchanged; concatenation with plus makes the result unset if either side is. isEmpty is wider
 * than unset and also covers whitespace-only text, and equality, joining and several helpers
 * depend on that.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.base.Preconditions;
import com.google.common.hash.PrimitiveSink;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.criteria.Criteria;
import com.selsavio.java4swift.annotations.NoSwift;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBString extends DBType<DBString> implements Comparable<DBString> {
	private static final long serialVersionUID = 2L;
	
	/**
	 * UNSET holds "" internally but reports as not set; EMPTY is set to an empty string, and
	 * of("") always returns it.
	 */
	public static final DBString UNSET = new DBString();
	public static final DBString EMPTY = new DBString("");
	@NotNull
	private final String value;

	private DBString(){
		super(false);
		value = "";
	}

  protected DBString(@Nullable String value) {
    super(value != null);
    this.value = value != null ? value : "";
  }

  @NotNull
  public static DBString of() {
    return UNSET;
  }

  @NotNull
  public static DBString of(@Nullable String value) {
    return (value != null) ? (!"".equals(value) ? new DBString(value) : EMPTY) : UNSET;
  }

  @NotNull
  public static DBString of(@Nullable String value, boolean emptyNull) {
    // With emptyNull true an empty string is mapped to UNSET instead of EMPTY.
    return (value != null && ((emptyNull && "".equals(value)) == false)) ? of(value) : UNSET;
  }

  @NotNull
  public static DBString of(@NotNull DBType d) {
    // Uses the other type's toString, so the text depends on how that type formats itself.
    return !d.isSet() ? UNSET : of(d.toString());
  }

  @NoSwift
  @NotNull
  public static DBString of(@NotNull NodeList list) throws IllegalArgumentException {
    // Zero matches count as unset, more than one is rejected, and a single match takes its node
    // value.
    if (list.getLength() == 0) {
      return UNSET;
    } else {
      if (list.getLength() > 1) {
        throw new IllegalArgumentException("Too many NodeList matches.");
      } else {
        return of(list.item(0).getNodeValue());
      }
    }
  }

  @NoSwift
  @NotNull
  public static DBString of(@NotNull ResultSet rs, @NotNull String key) throws SQLException {
    String value = rs.getString(key);
    // wasNull must be checked right after getString, since it refers to the last column read.
    boolean set = !rs.wasNull();
    return set ? of(value) : UNSET;
  }

  @NoSwift
  @NotNull
  public static DBString of(@Nullable org.w3c.dom.Node node) {
    return (node != null) ? of(node.getNodeValue()) : UNSET;
  }

  @NoSwift
  @NotNull
  public static DBString of(@Nullable org.dom4j.Node node) {
    return (node != null) ? of(node.getStringValue()) : UNSET;
  }

  @Override
  @NoSwift
	public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException{
		// Unset writes SQL NULL, while EMPTY writes an empty string, so the two stay distinct in
		// the database.
		if(set){
			s.setString(i, value);
		} else {
			s.setNull(i, Types.VARCHAR);
		}
	}
	@Override
	@NotNull
	public DBString clear() {
		return of();
	}

	@Override
	@NotNull
	public DBString clone() {
		return this;
	}

	@Override
	@NotNull
	public String toString() {
		return set ? value : "";
	}
	
	@Nullable
	public String getString(){
		return set ? value : "";
	}

	@Override
	@Nullable
	@Contract("!null->!null")
	public String toString(@Nullable String def) {
		return set ? value : def;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if(obj == null) return false;
		if(obj instanceof DBString){
			return equals((DBString)obj);
		} else if(obj instanceof String && isNotEmpty()) {
			return toString().equals(obj);
		} else if(obj instanceof ShipType) {
			return equals((ShipType)obj);
		} else {
			return false;
		}
	}

	public boolean equals(@NotNull DBString other){
		// Two unset values are equal regardless of their stored text.
		return (set == other.set) && (!set || value.equals(other.value));
	}

	public boolean equalsIgnoreCase(@NotNull DBString other) {
		return (set == other.set) && (!set || value.equalsIgnoreCase(other.value));
	}

	public boolean equalsOneOf(@NotNull String[] comps) {
		if (!set)
			return false;
		for (String s : comps)
			if (toString().equals(s))
				return true;
		return false;
	}

	public boolean equals(@NotNull ShipType shipType) {
		return shipType.equals(this);
	}

	public boolean isEmpty() {
		// Whitespace-only text counts as empty, e.g. "   ".
		return (this == EMPTY)
				|| !set
				|| value.trim().equals("");
	}

	public boolean isNotEmpty() {
		return !isEmpty();
	}

	@Override
	public int compareTo(@NotNull DBString o2) {
		return (set && o2.set) ? value.compareTo(o2.value) : super.compareTo(o2);
	}

	public String pickString(@NotNull final Object[] choices) {
		Preconditions.checkNotNull(choices, "choices");
		// Unset values and unmatched values both fall back to the first choice, so choices must
		// have at least one element.
		if (!set) {
			return choices[0].toString();
		}
		for (final Object choice : choices) {
			// Matches ignore case but return the choice's own spelling, e.g. value "ground" with
			// choices "NONE", "Ground" gives "Ground".
			if (value.equalsIgnoreCase(choice.toString())) {
				return choice.toString();
			}
		}
		return choices[0].toString();
	}

	@NoSwift
	@NotNull
	public DBString[] split(final int length, final int pieces) {
		final DBString[] strings = new DBString[pieces];
		for (int i = 0; i < pieces; i++) {
			strings[i] = of();
			if (!set) continue;
			try {
        // Piece i covers [length*i, length*(i+1)) clipped to the value; for "ABCDE" with length 2
        // and 4 pieces the result is "AB", "CD", "E", then the fourth start 6 is past the end,
        // substring throws and that piece stays UNSET.
        int startIndex = length * i;
        int endIndex = length * (i + 1);
				// A piece starting exactly at the end gives "" and therefore EMPTY rather than
				// UNSET, e.g. the third piece of "ABCD" with length 2.
				strings[i] = of(value.substring(startIndex,
            endIndex < value.length() ? endIndex : value.length()));
			} catch (IndexOutOfBoundsException e) {
				// no need to do anything here
			}
		}
		return strings;
	}

	public boolean isUPSOnLine() {
		return equalsIgnoreCase(of("UPS OnLine")) || equalsIgnoreCase(of("UPS"));
	}

	public boolean isNA() {
		return set && value.equalsIgnoreCase("N/A");
	}

	public boolean isEmptyOrNA() {
		return isEmpty() || isNA();
	}

	@NotNull
	public DBString repeatTimes(int times) {
		if (!isSet())
			return this;
		final String pattern = toString();
		String result = "";
		// Zero or negative times leave the result "" which becomes EMPTY.
		for (int i = 1; i <= times; i++) {
			result += pattern;
		}
		return DBString.of(result);
	}

	@NotNull
	public DBString plus(@NotNull DBString another) {
		if (isSet() && another.isSet()) {
			return of(toString() + another.toString());
		} else {
			return of();
		}
	}

	@NotNull
	public DBString toConstant() {
		if (isEmpty()) {
			return this;
		}

		// Upper-cases and turns spaces into underscores, e.g. "next day" becomes "NEXT_DAY".
		return of(value.toUpperCase().replace(' ', '_'));
	}

	@NotNull
	public DBString nonAlphanumericReplacedWithSpaces() {
		if (!set) {
			return this;
		}
		// \w already includes the underscore, so underscores are kept, e.g. "a-b_c" becomes "a
		// b_c".
		return of(value.replaceAll("[^\\w\\d]", " "));
	}

	@NotNull
	public DBString join(@NotNull final DBString another, final String delimeter) {
		// Empty sides, including whitespace-only ones, are dropped without a delimiter, so joining
		// "A" with "B" and ", " gives "A, B" but joining "" with "B" gives "B".
		if (isEmpty()) {
			return another;
		}
		if (another.isEmpty()) {
			return this;
		}
		return plus(of(delimeter)).plus(another);
	}

	@NoSwift
	@NotNull
	public DBString[] splitFixedLength(final int length) {
		if (isEmpty()) {
			return new DBString[0];
		}

		String tail = toString();
		final ArrayList<DBString> splits = new ArrayList<>();

		while (tail.length() > 0) {
			// Chunks are taken from the front, so "ABCDE" with length 2 yields "AB", "CD", "E".
			final int endIndex = Math.min(tail.length(), length);
			final String newString = tail.substring(0, endIndex);
			splits.add(of(newString));

			tail = tail.substring(endIndex);
		}

		return splits.toArray(new DBString[splits.size()]);
	}
	
	public static class ToString implements org.apache.commons.collections.Transformer{
		private final String defaultValue;
		public ToString(String defaultValue){
			this.defaultValue = defaultValue;
		}
		
		@Nullable
		@Override
    public Object transform(@Nullable Object input) {
			if(input == null) return null;
			DBString dbString = (DBString) input;
			return dbString.toString(defaultValue);
		}
	}
	
	@NotNull
  public static Transformer fromString = new org.apache.commons.collections.Transformer() {
		@NotNull
    @Override
		public Object transform(Object input) {
			String string = (String)input;
			return DBString.of(string);
		}
	};

	@NotNull
	public DBString substring(final int offset, final int endIndex) {
		if (!isSet()) {
			return this;
		}

		final int actualEndIndex = value.length();
		// Only the end index is clipped to the value length; an offset beyond the value still
		// throws StringIndexOutOfBoundsException.
		final String result =
				value.substring(offset, endIndex < actualEndIndex ? endIndex : actualEndIndex);
		return of(result);
	}

	@NotNull
	public DBString lastCharacters(final int n) {
		if (!isSet()) return of();

    int startOffset;
		// For "12345" and n = 3 the start is 2, giving "345"; n at least the length returns the
		// whole value.
		if (n < value.length())
			startOffset = value.length() - n;
		else
			startOffset = 0;

		return substring(startOffset, value.length());
	}

	@NotNull
	public DBString fixedLengthPaddedWithZeroAtTheLeft(final int length) {
		if (value.length() > length) {
			throw new IllegalArgumentException(
					"Value " + toString("") + " is too long to fit in " + length + " size");
		}

		final int spaces = length - value.length();
		// Pads on the left with zeros, e.g. "42" with length 5 gives "00042"; an unset value stays
		// unset because plus with an unset side returns UNSET.
		return DBString.of("0").repeatTimes(spaces).plus(this);
	}

	@NotNull
	public DBString toUpperCase() {
		if (!isSet())
			return this;
		return of(value.toUpperCase());
	}

	@NotNull
	public DBString digitsOnly() {
		if (!set)
			return this;
		// Keeps digits only, e.g. "(555) 123-4567" becomes "5551234567".
		return of(value.replaceAll("[^\\d]", ""));
	}

	public int length() {
		return isSet() ? value.length() : 0;
	}

	@NotNull
	public DBString stringWithSpaceBeforeBrackets() {
		if (isEmpty())
			return this;
		// Inserts a space between a word and the bracketed part that follows it, e.g. "Item[2]"
		// becomes "Item [2]"; text already spaced as "Item [2]" does not match and stays as is.
		return of(value.replaceAll("([^\\s]+)(\\[.*\\])", "$1 $2"));
	}

	public String toStringUpto(int length) {
		if (!isSet())
			return "";
		if (length() <= length)
			return toString();
		return toString().substring(0, length);
	}

	@NoSwift
	public static DBString[] toDBStrings(final Object[] values) {
		final ArrayList<DBString> dbstrings = new ArrayList<>();
		for (final Object value : values) {
			dbstrings.add(of(value.toString()));
		}
		return dbstrings.toArray(new DBString[dbstrings.size()]);
	}

	public static final Criteria isEmpty = new Criteria() {
		@Override
		public boolean matches(@NotNull Object subject) {
			return (((DBString)subject).isEmpty());
		}
	};

  public static enum Funnel implements com.google.common.hash.Funnel<DBString> {
    INSTANCE;

    @Override
    public void funnel(@NotNull DBString entry, @NotNull PrimitiveSink into) {
      // Writes the set flag before the text so an unset value and EMPTY feed different input to
      // the hash.
      into.putBoolean(entry.set).putUnencodedChars(entry.set ? entry.value : "");
    }
  }

	@NoSwift
	@Override
	@NotNull
	public com.google.common.hash.Funnel<DBString> getFunnel() {
		return Funnel.INSTANCE;
	}
}
