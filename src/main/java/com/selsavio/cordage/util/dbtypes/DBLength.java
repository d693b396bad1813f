/*
 * Keeps a length as a DBDecimal counted in tenths of a millimetre, so every unit is turned into
 * that base before it is stored and turned back out of it only when read or formatted. The nested
 * Unit enum holds each unit's multiplier to the base and the scale used when dividing back. Text
 * parsing splits off an optional unit word, multiplies the number into the base, and hands the
 * result to the factories. The factories return the shared UNSET or ZERO instances where they can.
 * Formatting converts to the requested unit first and then uses DBDecimal's own formatting.
 */
package com.selsavio.cordage.util.dbtypes;

import com.selsavio.java4swift.annotations.NoSwift;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the length of an object in a Database
 * The units stored are tenths of a millimeter 1/10 of an mm.
 * NEVER STORE THE VALUE AS A DOUBLE
 * 
 * WARNING: Built on top of DBDecimal and so it can behave weird
 * when interacting with DBDecimal functions. Check the result twice!
 *
 */
public class DBLength extends DBDecimal {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant holds its description, its multiplier to tenths of a millimetre, the scale
	 * kept when dividing back from the base, and the number of decimals to display.
	 */
	public enum Unit {
		DMM("tenths of millimeters", 1, 0, 0),
		MM("millimeters", 10, 1, 0),
		CM("centimeters", 100, 3, 1),
		IN("inches", 254, 4, 1),
		DM("decimeters", 1000, 3, 2),
		FT("feet", 3048, 5, 2),
		M("meters", 10000, 6, 3);
		@NotNull
		private static Unit[] imperialUnits = new Unit[]{IN, FT},
							  metricUnits = new Unit[]{CM, DM, M, MM, DMM},
							  visibleLengthUnits = new Unit[]{IN, CM, M, FT, MM};

		private String description;
		private int factor;
		private int tenthsDigits; // How many decimal digits should be left after dividing since tenths.
		/* Decimal digits: Amount of decimal digits to display
		 * in unit.
		 */
		private int decimalDigitsToDisplay;

		Unit(String description,  int factor, int tentnsDigits, int decimalPointsToDisplay) {
			this.description = description;
			this.factor = factor;
			this.tenthsDigits = tentnsDigits;
			this.decimalDigitsToDisplay = decimalPointsToDisplay;
		}

		public String getDescription() {
			return description;
		}
		
		public String getAbbreviation() {
			return name().toLowerCase();
		}
		
		@NotNull
		public String getDisplayName() {
			return getDescription() + " (" + getAbbreviation() + ")";
		}

		@NotNull
		public DBDecimal convertToDMM(@Nullable DBDecimal value) {
			if (value == null || !value.isSet()) {
				return of();
			}
			try {
				return value.multiply(DBDecimal.of(factor));
			} catch (DBUnsetException e) {
				throw new RuntimeException("Should never happen");
			}
		}
		
		@NotNull
		public DBDecimal convertFromDMM(@NotNull BigDecimal value) {
			// Divides by the factor and rounds half-even to tenthsDigits places: 1000 turned into
			// FT gives 1000 / 3048 = 0.328083…, kept as 0.32808.
			return DBDecimal.of(value.divide(new BigDecimal(factor), tenthsDigits, BigDecimal.ROUND_HALF_EVEN));
		}

		@NotNull
		public static Unit getByName(String value) {
			for (Unit each : Unit.values()) {
				if (each.name().equalsIgnoreCase(value)) {
					return each;
				}
			}
			throw new IllegalArgumentException("Unknown unit " + value);
		}
		
		@NotNull
		public Unit getBaseSystemUnits() {
			for (Unit each : imperialUnits) {
				if (this.equals(each)) {
					return IN;
				}
			}
			for (Unit each : metricUnits) {
				if (this.equals(each)) {
					return CM;
				}
			}
			throw new IllegalStateException("Can't find units neither in imperial nor in metric units lists. Check that lists are correct");
		}
		
		/**
		 * Lists abbreviations in the order in, cm, m, ft, mm, so DM and DMM are never offered.
		 */
		public static List<String> getUnits() {
			List<String> units = new ArrayList<>();
			for (Unit u : visibleLengthUnits) {
				units.add(u.getAbbreviation());
			}
			return units;
		}

		@NoSwift
		public static String[] getUnitsNames() {
			List<String> units = getUnits();
			return units.toArray(new String[units.size()]);
		}
	}

	@NotNull
	private static DBDecimal getDMMDecimal(@NotNull String val, Unit defaultUnit) {
		String[] components = val.split("\\s+");
		if (components.length > 2) {
			throw new IllegalArgumentException("Illegal length format.");
		}
		Unit unit = defaultUnit;
		if (components.length == 2) {
			unit = null;
			for (Unit unitCandidate : Unit.values()) {
				if (unitCandidate.name().equalsIgnoreCase(components[1]) || unitCandidate.getDisplayName().equalsIgnoreCase(components[1])
						|| unitCandidate.getDescription().equalsIgnoreCase(components[1])) {
					unit = unitCandidate;
					break;
				}
			}
			if (unit == null) {
				throw new IllegalArgumentException("Unknown unit " + components[1]);
			}
		}
		return unit.convertToDMM(DBDecimal.of(components[0]));
	}
	
	public static final DBLength UNSET = new DBLength(); 
	public static final DBLength ZERO = new DBLength(DBDecimal.ZERO);
	
	private DBLength() {
		super();
	}

	private DBLength(@NotNull DBDecimal dmmValue) {
		super(dmmValue.asBigDecimalForce());
	}
	
	@NotNull
	@NoSwift
	public static DBLength of() {
		return UNSET;
	}

	@NotNull
	public static DBLength of(@Nullable DBDecimal value, @NotNull Unit unit) {
		if (value != null && value.equals(DBDecimal.ZERO)) {
			return ZERO;
		}
		if (value != null && value.isSet()) {
			return new DBLength(unit.convertToDMM(value));
		}
		return of();
	}
	
	@NotNull
	public static DBLength of(@Nullable String val) {
		if (val == null || "".equals(val)) {
			return of();
		}
		// Text without a unit is read as metres, so "3" becomes 30000.
		return of(getDMMDecimal(val, Unit.M), Unit.DMM);
	}
	
	@NotNull
	public static DBLength of(@NotNull String val, Unit unit) {
		// Passes DMM because getDMMDecimal has already converted the value into the base.
		return of(getDMMDecimal(val, unit), Unit.DMM);
	}
	
	@NotNull
	@NoSwift
	public static DBLength of(@NotNull ResultSet rs, String readFrom) throws SQLException {
		return of(DBDecimal.of(rs, readFrom), Unit.DMM);
	}

	@Override
	@NoSwift
	public void fillIn(@NotNull PreparedStatement s, int i) throws SQLException {
		super.fillIn(s, i);
	}

	public String toString(@NotNull Unit unit) {
		return asDBDecimal(unit).toString();
	}

	public String toString(@NotNull Unit unit, String def) {
		// Returns def only when the value is unset.
		return set ? toString(unit) : def;
	}

	public String toStringWithDecimals(@NotNull Unit type, String def) {
		return toStringWithDecimals(type, type.decimalDigitsToDisplay, def);
	}

    public String toStringWithDecimals(@NotNull Unit type, int decimalDigitsToDisplay, String def) {
        return asDBDecimal(type).toStringWithDecimals(decimalDigitsToDisplay, def);
    }

	@Contract("_,!null->!null")
	@Nullable
	public String toStringWithDecimalsAndUnit(@NotNull Unit type, @Nullable String def) {
		// A null default lets a null result be told apart, so that def comes back without the unit
		// suffix.
		String value = toStringWithDecimals(type, type.decimalDigitsToDisplay, null);
		if (value != null) {
			return value + " " + type.getAbbreviation();
		}
		return def;
	}

	@NotNull
	public DBDecimal asDBDecimal(@NotNull Unit unit) {
		if (!set) {
			return of();
		}
		// Converting from the stored base uses the unit's tenthsDigits scale, so 254 in IN gives
		// 1.0000.
		return unit.convertFromDMM(asBigDecimalForce());
	}

	@Override
	@NoSwift
	@NotNull
	public DBLength clone() {
		return this;
	}

	@Override
	@NoSwift
	@NotNull
	public com.google.common.hash.Funnel<DBDecimal> getFunnel() {
		// Hashes through the DBDecimal funnel, so the stored value in tenths of a millimetre is
		// what gets hashed.
		return DBDecimal.Funnel.INSTANCE;
	}

	public boolean isGreaterThanZero() {
		// An unset length counts as not greater than zero.
		return set && doubleValue(0) > 0;
	}
}
