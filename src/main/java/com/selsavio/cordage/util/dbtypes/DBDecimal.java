/*
 * Wraps an immutable, possibly absent decimal for database columns. A value is either unset or
 * holds a BigDecimal, and it is built through the static of factories, which map null input to the
 * shared UNSET and an exact scale-0 zero to the shared ZERO. Values are read from JDBC result
 * sets, XML nodes, strings and numbers, and are written back through fillIn, as text when isSqlite
 * holds. Arithmetic and conversion throw DBUnsetException on unset operands, while rounding, ceil
 * and floor pass unset through. Equality and ordering compare numerically, so scale is ignored.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.base.Preconditions;
import com.google.common.hash.PrimitiveSink;
import com.selsavio.java4swift.annotations.NoSwift;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;

public class DBDecimal extends DBType<DBDecimal> implements Comparable<DBDecimal> {
	
	private static final long serialVersionUID = 1L;
	
	public enum Funnel implements com.google.common.hash.Funnel<DBDecimal> {
	    INSTANCE;
	    @Override
	    public void funnel(@NotNull DBDecimal entry, @NotNull PrimitiveSink into) {
	        // Writes the set flag first, then the value's toString (which keeps its scale), or an
	        // empty string when unset.
	        into.putBoolean(entry.set).putUnencodedChars(entry.set ? entry.value.toString() : "");
	    }
	}
	
	/**
	 * Shared instance returned for every null input and by clear().
	 */
	public static final DBDecimal UNSET = new DBDecimal();
	
	public static final DBDecimal ZERO = new DBDecimal(new BigDecimal(0));
	
	private final @Nullable BigDecimal value;
	
	protected DBDecimal() {
		value = null;
	}
	
	protected DBDecimal(final @Nullable BigDecimal val) {
		// The set flag is true exactly when a non-null BigDecimal is supplied, so a set instance
		// built here always has a value.
		super(val != null);
		value = val;
	}
	
	@NotNull
    public static DBDecimal of() { return UNSET; }
    
	@NotNull
    public static DBDecimal of(final @Nullable BigDecimal val) {
    	if (val == null)
    		return UNSET;
    	// BigDecimal.equals also compares scale, so only a scale-0 zero maps to ZERO; new
    	// BigDecimal("0.00") has scale 2 and gets a new instance.
    	if (val.equals(BigDecimal.ZERO))
    		return ZERO;
    	return new DBDecimal(val);
    }
    
	@NotNull
    public static DBDecimal of(final @Nullable String val) throws NumberFormatException {
    	if (val == null)
    		return UNSET;
    	return of(new BigDecimal(val));
    }
    
	@NotNull
    public static DBDecimal of(final @Nullable String val, final boolean emptyNull) throws NumberFormatException {
    	// With emptyNull, blank or whitespace-only text is treated as unset instead of failing to
    	// parse.
    	if (val == null || (emptyNull && val.trim().equals(""))) 
    		return UNSET;
    	try{
    		return of(new BigDecimal(val));
    	}
    	catch (final NumberFormatException e) {
    		// Rethrows with the offending input text as the message.
    		throw new NumberFormatException(val);
    	}
    }
	
	@NotNull
	@NoSwift
    public static DBDecimal of(final @NotNull ResultSet rs, final String key) throws SQLException {
		BigDecimal aValue;
		// On SQLite the column is read as text and parsed; otherwise the driver converts it
		// directly.
		if (!isSqlite)
			aValue = rs.getBigDecimal(key);
		else {
			String sValue = rs.getString(key);
			if (sValue == null)
				return UNSET;
			else
				aValue = new BigDecimal(sValue);
		}
		// wasNull reports on the column just read and catches SQL NULL on the non-SQLite path.
		if (rs.wasNull())
			return UNSET;
		return of(aValue);
    }
    
	public static DBDecimal of(final DBDecimal b) { return b; }
	
	@NotNull
	@NoSwift
	public static DBDecimal of(final @Nullable Node node) {
		return node != null ? of(node.getNodeValue(), true) : UNSET;
	}
	
	@NotNull
	public static DBDecimal of(final @Nullable Double dblValue) {
		if (dblValue == null)
			return UNSET;
		// valueOf goes through Double.toString, so 0.1 becomes exactly 0.1, and 0.0 becomes "0.0"
		// with scale 1, which is not mapped to ZERO.
		return of(BigDecimal.valueOf(dblValue));
	}
    
	@NotNull
	@NoSwift
	public static DBDecimal of(final @Nullable org.dom4j.Node node) {
		return node != null ? of(node.getStringValue(), true) : UNSET;
	}
	
	@NotNull
	@NoSwift
	public static DBDecimal of(final int i) {
		if (i == 0)
			return ZERO;
		return of(new BigDecimal(i));
	}
	
	@NotNull
    public static DBDecimal of(final long i) {
		if (i == 0)
			return ZERO;
        return of(new BigDecimal(i));
    }
    
	@NotNull
	public static DBDecimal of(final @Nullable BigInteger bigInteger) {
		if (bigInteger == null)
			return UNSET;
	    return of(new BigDecimal(bigInteger));
    }
    
	/**
	 * Cast to a BigDecimal
	 * @return Will always be non-null.
	 * @throws DBUnsetException thrown when this DBDecimal is unset.
	 */
	@Nullable
	public BigDecimal asBigDecimal() throws DBUnsetException {
		// Since a set instance always holds a value, the result is non-null whenever this returns
		// normally.
		if (!set) 
			throw new DBUnsetException();
		return value;
	}
	
	/**
	 * Cast to a BigDecimal
	 * @return Might be null
	 */
	@Nullable
	public BigDecimal asBigDecimalForce() {
		if (!set) 
			return null;
		return value;
	}
	
	@Override
	@NotNull
	public DBDecimal clear() { return of(); }
	
    public double doubleValue() throws DBUnsetException {
    	if (!set)
    		throw new DBUnsetException();
    	return value.doubleValue();
    }
    
    public double doubleValue(final double defVal) {
        return set ? value.doubleValue() : defVal;
    }
	
	@Override
	@NoSwift
	public void fillIn(final @NotNull PreparedStatement s, final int i) throws SQLException {
	    if (!set)
	    	s.setNull(i, Types.NUMERIC);
	    else
	    	if (isSqlite)
		    	s.setString(i, value.toPlainString());
	    	else
	    		s.setBigDecimal(i, value);
    }
    
	@NotNull
    public DBDecimal add(final @NotNull DBDecimal b) throws DBUnsetException {
    	if (!set || !b.set)
    		throw new DBUnsetException();
    	// Both operands must be set; the sum goes through of, so an exact scale-0 zero result
    	// comes back as ZERO.
    	final BigDecimal r = value.add(b.value);
		return of(r);
    }
	@NotNull
    public DBDecimal subtract(final @NotNull DBDecimal b) throws DBUnsetException {
    	if (!set || !b.set)
    		throw new DBUnsetException();
    	final BigDecimal r = value.subtract(b.value);
		return of(r);
    }
    
	@NotNull
	public DBDecimal multiply(final @NotNull DBDecimal b) throws DBUnsetException {
    	if (!set || !b.set)
    		throw new DBUnsetException();
    	final BigDecimal r = value.multiply(b.value);
		return of(r);
    }
    
	@NotNull
	public DBDecimal multiply(final int b) throws DBUnsetException {
    	if (!set)
    		throw new DBUnsetException();
    	// Multiplying by 1 returns this unchanged, with no allocation.
    	if (b==1)
    		return this;
    	final BigDecimal r = value.multiply(new BigDecimal(b));
		return of(r);
    }
	
    @Override
    @NotNull
    public DBDecimal clone() { return this; }  // Decimals are Immutable, so this is safe.

    @Override
    public String toString() {
    	if (!set)
    		return "";
    	return value.toString();
    }
    
    
	@NotNull
    public DBString toDBString() {
    	return set ? DBString.of(value.toString()) : DBString.of();
    }
    
	@Override
	@Nullable
	@Contract(value="!null->!null")
    public String toString(final @Nullable String def) {
        return set ? Preconditions.checkNotNull(value).toString() : def;
    }
    
    public boolean equals(final @NotNull DBDecimal d) {
    	 // Two unset values are equal; two set values are equal when compareTo gives 0, so 2.0
    	 // equals 2.00.
    	 return set == d.set && !(set && value.compareTo(d.value) != 0);
    }
    
    @Override
    public boolean equals(final Object o) {
    	return (o instanceof DBDecimal) && equals((DBDecimal)o);
    }
    
	@NotNull
    public DBDecimal divide(final int b) throws DBUnsetException {
    	if (!set)
    		throw new DBUnsetException();
    	if (b==1)
    		return this;
    	// The int goes through of(int), so dividing by 0 passes ZERO and BigDecimal.divide throws
    	// ArithmeticException.
    	return divide(DBDecimal.of(b));
    }
    
	@NotNull
    public DBDecimal divide(final @NotNull DBDecimal k) throws DBUnsetException {
    	if (!set)
    		throw new DBUnsetException();
        // DECIMAL64 keeps 16 significant digits with half-even rounding, so 1 / 3 gives
        // 0.3333333333333333. An unset divisor throws DBUnsetException from asBigDecimal.
        return of(value.divide(k.asBigDecimal(), MathContext.DECIMAL64));
    }
    
	
	public String toStringWithDecimals(int i, String def) {
        if (!set)
            return def;
        // Half-even rounding: with two decimals, 2.345 becomes 2.34 and 2.355 becomes 2.36.
        BigDecimal bd = value.setScale(i, BigDecimal.ROUND_HALF_EVEN);
        return bd.toString();
    }
	
	@Nullable
	public BigDecimal asBigDecimal(final int i) {
		// When unset, the int is returned as a BigDecimal default.
		if (!set) 
			return new BigDecimal(i);
		return value;
    }

	@Override
	public String toStringWithDecimals(int i) {
        // Unset values render as "N/A".
        return toStringWithDecimals(i, "N/A");
    }
    
    @Override
    public int compareTo(final @NotNull DBDecimal o2) {
        // Only when both sides are set are the numbers compared; otherwise the ordering from
        // DBType.compareTo decides.
        return (set && o2.set) ? Preconditions.checkNotNull(value).compareTo(Preconditions.checkNotNull(o2.value)) : super.compareTo(o2);
    }

    public boolean isZero() {
        // The default of -1 makes an unset value count as non-zero. The double comparison treats
        // 0.00 and 0E-5 as zero.
        return asBigDecimal(-1).doubleValue() == 0.0;
    }
    
    public boolean isNonZero() {
		return set && !isZero();
	}
    
    /**
     * Rounds using ROUND_HALF_UP to one decimal place.
     * Ex. 0.99 => 1.0, 1.0 => 1.0  
     * @return The rounded value, or this if unset.
     */
    @NotNull
    public DBDecimal roundedToTenths() {
    	if (!set)
    		return this;
    	return of(value.setScale(1, BigDecimal.ROUND_HALF_UP));
    }
    
    /**
     * Rounds using ROUND_HALF_UP to two decimal places.
     * Ex. 0.001 => 0.00, 0.99 => 0.99, 0.995 => 1.00  
     * @return The rounded value, or this if unset.
     */
    @NotNull
    public DBDecimal roundedToCents() {
    	if (!set)
    		return this;
    	return of(value.setScale(2, BigDecimal.ROUND_HALF_UP));
    }
    
    /**
     * Rounds using ROUND_HALF_UP to three decimal places.
     * Ex. 0.001234 => 0.001, 0.0 => 0.000  
     * @return The rounded value, or this if unset.
     */
    @NotNull
    public DBDecimal roundedToThousand() {
    	if (!set)
    		return this;
    	return of(value.setScale(3, BigDecimal.ROUND_HALF_UP));
    }
    
    @NotNull
    public DBDecimal ceil() {
	    double d;
		try {
	        // The value passes through double, so digits beyond double precision are lost. The
	        // result comes back through of(Double), so 2.1 becomes 3.0 with scale 1.
	        d = this.doubleValue();
        }
        catch (DBUnsetException e) {
	        return of();
        }
	    d = java.lang.Math.ceil(d);
	    return of(d);
    }
    
    @NotNull
    public DBDecimal floor() {
	    double d;
		try {
	        // Math.floor rounds toward negative infinity: -2.1 becomes -3.0.
	        d = this.doubleValue();
        }
        catch (DBUnsetException e) {
	        return of();
        }
	    d = java.lang.Math.floor(d);
	    return of(d);
    }

    @Override
    @NotNull
    @NoSwift
    public com.google.common.hash.Funnel<DBDecimal> getFunnel() {
    	// The enum singleton serves as the stateless funnel for every instance.
    	return Funnel.INSTANCE;
    }

}
