package com.selsavio.cordage.util.dbtypes;

import com.google.common.base.Preconditions;
import com.selsavio.java4swift.annotations.NoSwift;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;

/**
 * Weight held internally in tenths of milligrams (dmg) and written
 * to the database cell in decimal grams.
 */
public class DBWeight extends DBLong {
	private static final long serialVersionUID = 1L;

	/**
	 * Weight units with their conversion factors to dmg.
	 */

	public static enum Unit {
		/**
		 * Columns: description, display decimals, dmg per unit, and the scale used when converting
		 * dmg to the unit. 1 lb = 453.59237 g = 4535923.7 dmg.
		 */
		LBS ("pounds"             , 2 , 4535923.7 , 6),
		OZ  ("ounces"             , 2 , 283495.231, 5),
		KG  ("kilograms"          , 2 , 10000000  , 6),
		/**
		 * Four decimals of grams is exactly one dmg, so grams keep full precision.
		 */
		G   ("grams"              , 0 , 10000     , 4),
		MG  ("milligrams"         , 0 , 10        , 0),
		DMG ("tenths of milligrams", 0 , 1         , 0);

		private String description;
		private int displayDecimals;

		/**
		 * Number of dmg in one of this unit
		 */
		private double factor;
		private int roundDecimals;

		Unit(String description, int displayDecimals, double factor, int roundDecimals) {
			this.description     = description;
			this.displayDecimals = displayDecimals;
			this.factor          = factor;
			this.roundDecimals   = roundDecimals;
		}

		public String getDescription() {
			return description;
		}

		public String getAbbreviation() {
			// The lowercase enum name is the suffix that parse strips.
			return name().toLowerCase();
		}

		@NotNull
		public String getDisplayName() {
			return getDescription() + " (" + getAbbreviation() + ")";
		}

		public double getFactor() {
			return factor;
		}

		public int getRoundDecimals() {
			return roundDecimals;
		}

		@NotNull
		private static Unit[] imperialUnits = new Unit[] {
			LBS, OZ
		};

		@NotNull
		private static Unit[] metricUnits = new Unit[] {
			KG, G, MG, DMG
		};
		/** Given this unit, get the base units for measurement divison in the system */
		@NotNull
		public Unit getBaseSystemUnits() {
			// Every unit must appear in one of the two lists, or this throws
			// IllegalStateException.
			for (final Unit each : imperialUnits) {
				if (this.equals(each)) {
					return Unit.LBS;
				}
			}
			for (final Unit each : metricUnits) {
				if (this.equals(each)) {
					return Unit.KG;
				}
			}
			throw new IllegalStateException(
			        "Please update imperial and metric units lists");
		}

		/** "Guesses" a unit (best-effort), else returns default unit */
		public static Unit guess(String unit, Unit def) {
			// Matches the abbreviation or the description, ignoring case, so "Pounds" gives LBS.
			for(Unit u : Unit.values()) {
				if(u.getAbbreviation().equalsIgnoreCase(unit) || u.getDescription().equalsIgnoreCase(unit)) {
					return u;
				}
			}
			return def;
		}

		@NotNull
		@NoSwift
		public static Unit[] getVisibleWeightUnits() {
			// MG and DMG are left out of this list; a new array is built on each call.
			Unit[] visibleWeightUnits = { LBS, OZ, KG, G };
			return visibleWeightUnits;
		}

                @NotNull
		public static List<String> getUnits() {
			List<String> units = new ArrayList<String>();
			for (Unit u : getVisibleWeightUnits()) {
				units.add(u.getAbbreviation());
			}
			return units;

		}
                @NotNull @NoSwift
                public static String[] getVisibleWeightUnitsNames() {
                        final List<String> units = getUnits();

                        return units.toArray(new String[units.size()]);
                }
	}

	public static final DBWeight UNSET = new DBWeight();

	private DBWeight() {}

	private DBWeight(long dmgValue) {
		super(dmgValue);
		// Runs after super stores the value; a negative value throws IllegalArgumentException.
		Preconditions.checkArgument(dmgValue >= 0, "Weight can't be negative.");
	}

	@NotNull @NoSwift
	public static DBWeight of() {
		return UNSET;
	}

        @NotNull @NoSwift
	public static DBWeight of(long dmgValue) {
		return new DBWeight(dmgValue);
	}

	/**
	 * Equivalent to parse(String, Unit.MG), returns unset if val
	 * is null or empty.
	 */
	@NotNull
	public static DBWeight of(@Nullable String val) {
		// Bare numbers are milligrams: "500" gives 5000 dmg.
		return parse(val, Unit.MG);
	}

	/**
	 * Parses a weight value with a specific unit at the end of the string.
	 * If unit is not recognized, defaultUnit is used.
	 */
	@NotNull
	public static DBWeight parse(@Nullable String val, @NotNull final Unit defaultUnit) {
		if (val == null) {
			return of();
		}
		val = val.trim();
		if ("".equals(val)) {
			return of();
		}
		val = val.toLowerCase(); // Allow capital letters
		Unit unit = defaultUnit;
		// Order matters: KG and MG are tried before G, so "5kg" strips "kg" rather than leaving
		// "5k". The loop does not stop at a match, so later units are tested against the shortened
		// text.
		for (final Unit u : new Unit[] { Unit.LBS, Unit.OZ, Unit.KG, Unit.MG, Unit.G }) {
			final String abbreviation = u.getAbbreviation();
			if (val.endsWith(abbreviation.toLowerCase())) {
				unit = u;
				// Chop off unit at the end so we can parse the number
				val = val.substring(0, val.length() - abbreviation.length());
			}
		}
		return of(val, unit);
	}

	/**
	 * Creates a weight based on the function of value and the
	 * conversionmap, or empty if passed val is null.
	 */
	@NotNull
	public static DBWeight of(@Nullable String val, @NotNull Unit type) {
		return val != null ? of(convertTodmg(DBDecimal.of(val.trim()),
		        type)) : UNSET;
	}

	/** Initialize from a milligrams int */
	@NotNull @NoSwift
	public static DBWeight of(int i) {
		// The int is in milligrams, so 7 gives 70 dmg.
		return of(convertTodmg(DBDecimal.of(i), Unit.MG));
	}

	@NotNull
	public static DBWeight of(@NotNull DBDecimal s, @NotNull Unit type) {
		return of(convertTodmg(s, type));
	}

	@NotNull @NoSwift
	public static DBWeight of(@NotNull DBLong dmg) {
		return of(dmg.longValue(0));
	}

	/**
	 * Creates a weight based on the function of value and the
	 * conversion map
	 */
	@NotNull
	public static DBWeight of(double val, @NotNull Unit type) {
		// Goes through Double.toString so 0.1 is read as "0.1" rather than its binary expansion.
		return of(convertToDmg(Double.toString(val), type));
	}

	@NotNull @NoSwift
	public static DBWeight of(@NotNull ResultSet rs, String key) throws SQLException {
		// Grams by default, matching the unit fillIn writes.
		return of(rs, key, Unit.G);
	}

	/**
	 * Reads a weight out of a resultset in the passed unit type.
	 */
	@NotNull @NoSwift
	public static DBWeight of(@NotNull ResultSet rs, String key, @NotNull Unit type) throws SQLException {
		DBLong d;
		// Outside SQLite the column is read as BigDecimal; toPlainString avoids exponent notation.
		if (!isSqlite) {
			final BigDecimal bd = rs.getBigDecimal(key);
			d = convertToDmg(bd != null ? bd.toPlainString() : null, type);
		} else {
			d = convertToDmg(rs.getString(key), type);
		}
		if (!d.set)
			return UNSET;
		return of(d.longValue(0));
	}

	/**
	 * Parses weight from a node
	 */
	@NotNull @NoSwift
	public static DBWeight of(@Nullable Node node, @NotNull Unit type) throws NumberFormatException {
		if (node == null) {
			return of();
		}
		DBLong d;
		d = convertToDmg(node.getNodeValue(), type);
		return d.isSet() ? of(d.longValue(0)) : of();
	}

	/**
	 * Put the weight, in grams, in a prepared statement
	 */
	@Override
  	@NoSwift
	public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException {
		// Written in grams at four decimals, so 12345 dmg is stored as 1.2345.
		asDBDecimal(Unit.G).fillIn(s, i);
	}

	@Override
	@NotNull @NoSwift
	public DBWeight multiply(long b) throws DBUnsetException {
		Preconditions.checkArgument(b >= 0, "Weight can't be negative.");
		// Rejects operands whose bit lengths sum to 65 or more. For example, 2^40 times 2^30 (41 +
		// 31 bits) is refused. b = 0 always passes.
		Preconditions.checkArgument(
		        (Long.SIZE - 1) -
		        (Long.numberOfLeadingZeros(asLongForce())
		         + Long.numberOfLeadingZeros(b))
		        < 0, "Weight too large.");
		return of(super.multiply(b));
	}

	@NotNull
	public DBWeight add(@NotNull DBWeight b) throws DBUnsetException {
		// Re-wrapping reapplies the non-negative check to the sum.
		return of(super.add(b));
	}

	@Override
	@NotNull @NoSwift
	public DBWeight divide(int b) throws DBUnsetException {
		Preconditions.checkArgument(b > 0, "Can't divide weight by zero or a negative.");
		return of(super.divide(b));
	}

	/**
	 * Take a string amount and convert using passed unit
	 * to our dmg basis quantity
	 */
	@NotNull
	public static DBLong convertToDmg(String val, @NotNull Unit type) {
		return convertTodmg(DBDecimal.of(val), type);
	}

	/**
	 * Take a decimal amount and convert using passed unit
	 * to our dmg basis quantity
	 */
	@NotNull
	public static DBLong convertTodmg(@NotNull DBDecimal val, @NotNull Unit type) {
		if (!val.isSet()) {
			return of();
		}
		final DBDecimal in = DBDecimal.of(val);
		DBDecimal out = null;
		try {
			// For example, 2 lbs becomes 9071847.4 dmg here, then 9071847 after rounding.
			out = in.multiply(DBDecimal.of(Double.valueOf(type.getFactor())));
		} catch (DBUnsetException e) {
			throw new IllegalArgumentException(
			        "Could not convert " + val + " to decimal.");
		}
		return decimalToDBLong(out);
	}

	@NotNull
	private static DBLong decimalToDBLong(@NotNull DBDecimal out) {
		// Rounds half-even to whole dmg, so 2.5 gives 2 and 3.5 gives 4.
		return out.isSet() ? of(out.asBigDecimalForce().setScale(0,
		        BigDecimal.ROUND_HALF_EVEN).longValue()) : of();
	}

	/**
	 * Convert this weight to a DBDecimal in the passed unit
	 */
	@NotNull
	public DBDecimal asDBDecimal(@NotNull Unit g) {
		if (!set) {
			return DBDecimal.of();
		}
		// Divides dmg by the factor at the unit's roundDecimals scale. For example, 9071847 dmg in
		// LBS is 1.99999991, which rounds to 2.000000.
		return DBDecimal.of(asDBDecimal().asBigDecimalForce().divide(new BigDecimal(
		                g.getFactor()), g.getRoundDecimals(), BigDecimal.ROUND_HALF_EVEN));
	}

	/**
	 * Outputs the value in the passed unit, rounded half up
	 * to i decimals.
	 */
	public String toStringWithDecimals(@NotNull Unit type, int i) throws DBUnsetException {
		return toBigDecimal(type, i).toPlainString();
	}

	public String toStringWithDecimals(@NotNull Unit type, int i, int roundType) throws DBUnsetException {
		return toBigDecimal(type, i, roundType).toPlainString();
	}

	@Nullable
	@Contract("_,!null->!null")
	public String toStringWithDecimalsAndUnit(@NotNull Unit type, @Nullable String def) {
		// The null literal selects the String-default overload, so an unset value yields null and
		// then def.
		final String value = toStringWithDecimals(type, type.displayDecimals, null);
		if (value != null) {
			return value + " " + type.getAbbreviation();
		}
		return def;
	}

	public BigDecimal toBigDecimal(@NotNull Unit type, int i, double def) {
		try {
			return toBigDecimal(type, i);
		} catch (DBUnsetException ex) {
			return BigDecimal.valueOf(def);
		}
	}

	public BigDecimal toBigDecimal(@NotNull Unit type, int i) throws DBUnsetException {
		// Half-up for display, unlike the half-even used when converting to dmg.
		return toBigDecimal(type, i, BigDecimal.ROUND_HALF_UP);
	}

	public BigDecimal toBigDecimal(@NotNull Unit type, int i, int roundType) throws DBUnsetException {
		DBDecimal d = asDBDecimal(type);
		if (!d.isSet()) {
			throw new DBUnsetException();
		}
		BigDecimal bd = d.asBigDecimalForce();
		// The value is already rounded to the unit's roundDecimals, so it is rounded twice.
		bd = bd.setScale(i, roundType);
		return bd;
	}


	/**
	 * Read description {@link: #toStringWithDecimals(Unit, int)}.
	 * Returns decimal amount, or default if unset.
	 */
	public String toStringWithDecimals(@NotNull Unit type, int i, double def) {
		try {
			return toStringWithDecimals(type, i);
		} catch (DBUnsetException e) {
			// The default is rendered by String.valueOf, so 0.0 gives "0.0".
			return String.valueOf(def);
		}
	}


	/**
	 * Read description {@link: #toStringWithDecimals(Unit, int)}. <br/><br/>
	 *
	 * Here we use the decimals part of the Unit enum constant to
	 * determine how many decimals to show.
	 */
	public String toStringWithUnitDecimals(@NotNull Unit type)
			throws DBUnsetException {
		return toStringWithDecimals(type, type.displayDecimals);
	}

	/**
	 * Read description {@link: #toStringWithUnitDecimals(Unit)}. <br/><br/>
	 *
	 * Returns decimal amount, or specified default if unset.
	 */
	public String toStringWithUnitDecimals(@NotNull Unit type, String def) {
		return toStringWithDecimals(type, type.displayDecimals, def);
	}

	/**
	 * Returns the decimal number rendered in presented units.
	 *
	 * Caution: not all unit types can be rendered with equivalent precision!
	 *
	 * For instance, a pound cannot become a milligram without losing
	 * some amount of precision. This will do the best it can.
	 *
	 * @throws DBUnsetException
	 */
	public double doubleValue(@NotNull Unit type) throws DBUnsetException {
		DBDecimal d = asDBDecimal(type);
		if(!d.isSet()) {
			throw new DBUnsetException();
		}
		return d.doubleValue();
	}


	/**
	 * Returns the decimal number rendered in presented units,
	 * or passed default value if unset.
	 *
	 * Caution: not all unit types can be rendered with equivalent precision!
	 *
	 * For instance, a pound cannot become a milligram without losing
	 * some amount of precision. This will do the best it can.
	 */
	public double doubleValue(@NotNull Unit type, double def) {
	        try {
	                return doubleValue(type);
	        } catch (DBUnsetException e) {
	                return def;
	        }
	}

	public String toString(@NotNull Unit type) throws DBUnsetException {
		if (!set) {
			throw new DBUnsetException();
		}

		DBDecimal d = asDBDecimal(type);
		if(!d.isSet()) {
		    	throw new DBUnsetException();
		}
		BigDecimal bd = d.asBigDecimalForce();
		// Always two decimals, half-up, whatever the unit's displayDecimals.
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.toPlainString();
	}

	@Nullable
	@Contract("_,!null->!null")
	public String toString(@NotNull Unit unit, @Nullable String def) throws DBUnsetException {
		// An unset value returns def without throwing.
		return this.set ? this.toString(unit) : def;
	}


	/** @return this instance, which is immutable */
	@Override
	@NotNull @NoSwift
	public DBWeight clone() {
		return this;
	}

	public String toStringForce(@NotNull Unit type) {
		try {
			return toString(type);
		} catch (DBUnsetException e) {
			throw new AssertionError("Tried to reference unset weight.");
		}
	}


	public String toStringWithDecimals(@NotNull Unit type, int i, String def) {
		try {
			return toStringWithDecimals(type, i);
		} catch (DBUnsetException e) {
			return def;
		}
	}


	public String toStringWithDecimalsForce(@NotNull Unit type, int i) {
		try {
			return toStringWithDecimals(type, i);
		} catch (DBUnsetException e) {
			throw new AssertionError("Tried to reference unset weight.");
		}
	}



	/**
	 * Returns the unit whose name matches unitString ignoring case,
	 * or null if none matches.
	 */
	@Nullable
	public static Unit getUnitConstant(@NotNull String unitString) {
		Unit unit = null;
		for (final Unit each : Unit.values()) {
			// Matches enum names only, not descriptions.
			if (unitString.equalsIgnoreCase(each.name())) {
				unit = each;
			}
		}
		return unit;
	}


	/**
	 * Parses a String such as "5 kg" into a weight, using the configured
	 * unit when none is given
	 */
	public static class FromString implements Transformer
	{
		private Unit unit;

		public FromString(Unit unit) {
			this.unit = unit;
		}

		@NotNull
		@Override
		public Object transform(final Object o)
		{
			String s = (String) o;
			if (s == null) {
				return DBWeight.of();
			}
			Unit parsedUnit = unit;
			// "5 kg" splits into "5" and "kg"; tokens after the second are ignored. A single token
			// is passed on without any suffix stripping.
			final String[] parts = s.split("\\s+");
			if (parts.length > 1) {
				s = parts[0];
				parsedUnit = Unit.guess(parts[1], unit);
			}
			try {
				return DBWeight.of(s, parsedUnit);
			} catch (NumberFormatException e) {
				return DBWeight.of();
			}
		}
	}

	/**
	 * Transforms a weight to a user-facing version (with units and decimals)
	 */
	public static class ToString implements Transformer
	{
		private Unit defaultUnit;
		private String defaultValue;
		private Integer decimalPoints;

		public ToString(final Unit defaultUnit, final Integer decimalPoints, final String defaultValue) {
			this.defaultUnit = defaultUnit;
			this.decimalPoints = decimalPoints;
			this.defaultValue = defaultValue;
		}

		public ToString(final Unit defaultUnit, final String defaultValue) {
			this(defaultUnit, null, defaultValue);
		}

		@Override
		public Object transform(final Object o)
		{
			DBWeight weight = (DBWeight) o;
			// With no explicit decimals, the unit's displayDecimals are used.
			if (this.decimalPoints == null) {
				return weight.toStringWithUnitDecimals(this.defaultUnit, this.defaultValue);
			} else {
				// The Integer is unboxed, so the String-default overload is called.
				return weight.toStringWithDecimals(this.defaultUnit, this.decimalPoints, this.defaultValue);
			}
		}
	}
}
