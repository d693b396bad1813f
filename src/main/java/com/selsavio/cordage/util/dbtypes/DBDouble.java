/*
 * Holds an optional double for database columns: either the shared UNSET, whose stored value is
 * 0.0, or an immutable set instance. Factories accept JDBC columns, DOM and dom4j nodes, text and
 * DBDecimal. Text first passes through valueCleaner, which strips whitespace and commas, before
 * Double.parseDouble. equals allows a difference below EPSILON, while compareTo orders set values
 * exactly. String output uses the default-locale NumberFormat, and fillIn binds either the value
 * or a DOUBLE-typed NULL.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBDouble extends DBType<DBDouble> {

    private static final long serialVersionUID = 1L;
    
    public enum Funnel implements com.google.common.hash.Funnel<DBDouble> {
        INSTANCE;
        @Override
        public void funnel(@NotNull DBDouble entry, @NotNull PrimitiveSink into) {
            // Unset entries write false and then their stored 0.0, so all unset entries hash
            // alike.
            into.putBoolean(entry.set).putDouble(entry.value);
        }
    }
    
    public static final DBDouble UNSET = new DBDouble();

    private final double value;

    private DBDouble() {
    	value = 0.0d;
    }
    
    private DBDouble(final double d) {
    	super(true);
        value = d;
    }
    
    @NotNull
    public static DBDouble of() { return UNSET; }
    
    /**
     * Every double, including 0.0, makes a new set instance.
     */
    @NotNull
    public static DBDouble of(final double d) { return new DBDouble(d); }
    
    /**
     * getDouble returns 0 for SQL NULL, so wasNull decides between a set 0.0 and UNSET.
     */
    @NotNull
    public static DBDouble of(final @NotNull ResultSet rs, final String key) throws SQLException {
        double value = rs.getDouble(key);
        boolean set = !rs.wasNull();
        return set ? of(value) : of();
    }
    
    @NotNull 
    public static DBDouble of(final @NotNull NodeList list) throws IllegalArgumentException, NumberFormatException {
        if (list.getLength() == 0)
            return of();
        if (list.getLength() > 1)
            throw new IllegalArgumentException("Too many NodeList matches.");
        Node n = list.item(0);
        return DBDouble.of(Double.parseDouble(valueCleaner(n.getNodeValue())));
    }

    @NotNull 
    public static DBDouble of(final @Nullable Node node) throws NumberFormatException {
        if (node == null) 
            return of();
        return DBDouble.of(Double.parseDouble(valueCleaner(node.getNodeValue())));
    }
    
    @NotNull 
    public static DBDouble of(final @Nullable org.dom4j.Node node) throws NumberFormatException {
        if (node == null || node.getStringValue() == null || node.getStringValue().length() == 0) 
            return of();
        return DBDouble.of(Double.parseDouble(valueCleaner(node.getStringValue())));
    }
    
    @NotNull 
    public static DBDouble of(final @Nullable String strVal) throws NumberFormatException {
        if (strVal == null || strVal.trim().equals(""))
            return of();
        return DBDouble.of(Double.parseDouble(valueCleaner(strVal)));
    }
    
    @NotNull
    public static DBDouble of(final @NotNull DBDecimal dbdValue) {
        if (dbdValue.isSet())
            return DBDouble.of(dbdValue.doubleValue(0));
        else return DBDouble.of();
    }
    
    @Override
    @NotNull
    public DBDouble clear() { return of(); }

    @Override
    @NotNull
    public DBDouble clone() {
        return this;
    }
    
    /**
     * Set values match when they differ by less than EPSILON, so 1.000001 equals 1.0. Two unset
     * instances are equal.
     */
    public boolean equals(final @NotNull DBDouble other) {
    	if (set) {
            return other.set && Math.abs(value - other.value) < EPSILON;
        }   
        else {//!this.set
            return !other.set;
        }
    }

    @Override
    public void fillIn(final @NotNull PreparedStatement s, final int i) throws SQLException {
        if (set)
            s.setDouble(i, value);
        else
            s.setNull(i, Types.DOUBLE);
    }

    public double doubleValue(final double defval) {
        return !set ? defval : value;
    }
    
    @Override
    @NotNull
    public String toString() {
        return toString("");
    }
    
    
    @Override
    @Nullable
    @Contract(value="!null->!null")
    public String toString(final @Nullable String def) {
        if (!set)
            return def;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(5);
        nf.setMinimumFractionDigits(2);
        return nf.format(value);
    }
    
    @Override
    @NotNull
    public String toStringWithDecimals(final int i) {
    	return toStringWithDecimals(i, true);
    }
    
    /**
     * Values smaller in magnitude than 0.1 to the power i are set to exactly 0 before formatting,
     * so with i = 2, 0.004 prints as 0.00. commas toggles grouping, and unset gives an empty
     * string.
     */
    public @NotNull String toStringWithDecimals(final int i, final boolean commas) {
    	if (!set)
            return "";
        double ret = value;
        if (Math.abs(ret) < Math.pow(.1,i)) ret = 0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(commas);
        nf.setMaximumFractionDigits(i);
        nf.setMinimumFractionDigits(i);
        return nf.format(ret);
    }
    
    /**
     * Same formatting, but an unset instance formats def instead of returning an empty string.
     */
    public @NotNull String toStringWithDecimals(final int i, final boolean commas, final double def) {
        double ret;
        if (!set)
            ret = def;
        else
            ret = value;
        if (Math.abs(ret) < Math.pow(.1,i)) ret = 0;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(commas);
        nf.setMaximumFractionDigits(i);
        nf.setMinimumFractionDigits(i);
        return new String(nf.format(ret));
    }
    
    public @NotNull String toStringWithDecimals(final int i, final double def) {
        return toStringWithDecimals(i, true, def);
    }

    /**
     * The int default is widened to float.
     */
    public float floatValue(final int defval) {
        return !set ? defval : (float) value;
    }

    public double doubleValue() throws DBUnsetException {
        if (!set)
            throw new DBUnsetException();
        return value;
    }
    
    @Override
    public int compareTo(final @NotNull DBDouble o2) {
        return (set && o2.set) ? Double.valueOf(value).compareTo(Double.valueOf(o2.value)) : super.compareTo(o2);
    }
    
    /**
     * Tolerance used by equals.
     */
    public static final double EPSILON = 1E-5d;

    /**
     * Removes every whitespace character and comma, so "1 000,5" becomes "10005"; a comma is never
     * read as a decimal separator.
     */
    public static String valueCleaner(String value) {
        value = value.replaceAll("[\\s,]", "");
        return value;
    }

	@Override
    @NotNull
    public com.google.common.hash.Funnel<DBDouble> getFunnel() {
		return Funnel.INSTANCE;
    }

}
