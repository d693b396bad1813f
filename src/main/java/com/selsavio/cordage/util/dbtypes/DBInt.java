/*
 * Holds an optional int for database columns: either the shared UNSET, whose value is 0, or an
 * immutable set instance. Factories read JDBC columns, DOM and dom4j nodes, and strings through
 * Integer.parseInt, with no cleaning of the text. Arithmetic requires set operands and uses plain
 * int math. fillIn binds either the value or an INTEGER-typed NULL. Two commons-collections
 * Transformers convert strings into instances and instances into strings.
 */
package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.PrimitiveSink;
import com.selsavio.java4swift.annotations.NoSwift;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBInt extends DBType<DBInt> implements Comparable<DBInt> {

	private static final long serialVersionUID = 1L;
	
	public enum Funnel implements com.google.common.hash.Funnel<DBInt> {
	    INSTANCE;
	    @Override
	    public void funnel(@NotNull DBInt entry, @NotNull PrimitiveSink into) {
	        // Unset entries write false and then 0.
	        into.putBoolean(entry.set).putInt(entry.value);
	    }
	}

	public static final DBInt UNSET = new DBInt();
	
	protected final int value;
    
	private DBInt() {
		value = 0;
	}
	
	private DBInt(final int nValue) {
    	super(true);
		this.value = nValue;
    }
	
    public @NotNull
    static DBInt of() { return UNSET; }
    
    public @NotNull
    static DBInt of(final @Nullable Integer nValue) { return nValue == null ? of() : new DBInt(nValue); }
    
    @NotNull 
    @NoSwift
    public static DBInt of(final @NotNull ResultSet rs, final String key) throws SQLException {
        int value = rs.getInt(key);
        boolean set = !rs.wasNull();
        return set ? of(value) : of();
    }

    @NotNull
    @NoSwift
	public static DBInt of(final @NotNull NodeList list) throws IllegalArgumentException, NumberFormatException {
    	if (list.getLength() == 0) 
    		return of(); 
    	if (list.getLength() > 1) 
    		throw new IllegalArgumentException("Too many NodeList matches.");
    	final Node n = list.item(0);
        return of(Integer.parseInt(n.getNodeValue()));
    }
    
    @NotNull
    @NoSwift
    public static DBInt of(final @Nullable Node node) throws IllegalArgumentException, NumberFormatException {
    	if (node == null) 
    		return of();
    	return of(Integer.parseInt(node.getNodeValue()));
    }
    
    @NotNull
    public static DBInt of(final @Nullable String source) throws NumberFormatException {
        if (source == null || source.length() == 0)
            return of();
        return of(Integer.parseInt(source));
    }
    
    @NotNull
    @NoSwift
    public static DBInt of(final @Nullable org.dom4j.Node node) throws IllegalArgumentException, NumberFormatException {
    	if (node == null) 
    		return of();
    	return of(Integer.parseInt(node.getStringValue()));
    }

    @Override
    @NotNull
	public DBInt clear() { return of(); }
    
    @Override
    @NotNull
    public DBInt clone() {
    	return this;
	}
    
    public boolean equals(final @NotNull DBInt other) {
        return set == other.set && !(set && value != other.value);
	}
    
    @Override
    public boolean equals(final Object other) {
        return (other instanceof DBInt) && equals((DBInt)other);
    }

	@Override
	@NoSwift
	public void fillIn(final @NotNull PreparedStatement s, final int i) throws SQLException {
		if (set)
			s.setInt(i, value);
		else
			s.setNull(i, Types.INTEGER);
	}

    /**
     * Unset throws NullPointerException, unlike the arithmetic methods, which throw
     * DBUnsetException.
     */
    public int intValue() {
    	if (!set) {
            throw new NullPointerException("This DBInt is unset");
        }
        return value;
    }
    
    @NotNull
    public DBDecimal asDBDecimal() {
    	return set ? DBDecimal.of(value) : DBDecimal.of();
    }

	public int intValue(final int defval) {
        if (!set) {
            return defval;
        }
        return value;
    }

    @Override
    public String toString() {
    	if (!set)
    		return "";
        return String.valueOf(value);
    }
    
    @NotNull
    public DBString toDBString() {
    	return DBString.of(toString());
    }

    @Override
    public String toString(final String defval) {
        return !set ? defval : String.valueOf(value);
    }
    
	@NotNull
	public DBInt add(final int i) throws DBUnsetException {
		if (!set)
    		throw new DBUnsetException();
		if (i==0)
			return this;
		return add(of(i));
	}

	@NotNull
	public DBInt add(final @NotNull DBInt b) throws DBUnsetException {
    	if (isSet() && b.isSet())
    		return of(value + b.value);
    	throw new DBUnsetException();
    }
    
    @NotNull
    public DBInt multiply(final int b) throws DBUnsetException {
    	if (!isSet())
    		throw new DBUnsetException();
    	if (b==1)
    		return this;
    	return of(value * b);
    }
    
    @NotNull
    public DBInt divide(final int b) throws DBUnsetException {
    	if (!isSet())
    		throw new DBUnsetException();
    	if (b==1)
    		return this;
    	return of(value / b);
    }
    
	@Override
    public int compareTo(final @NotNull DBInt oi) {
        return (set && oi.set) ? Integer.valueOf(value).compareTo(oi.value) : super.compareTo(oi);
    }
	
	/**
	 * An unset instance is never zero.
	 */
	public boolean isZero() {
		return isSet() && value == 0;
	}
	
	@NotNull
	public static Transformer fromString = new Transformer() {

		@Override
		@NotNull
		public Object transform(final Object input) {
			final DBString string = DBString.of((String)input);
			if (string.isEmpty())
				return of();
			try {
				return of(string.toString(null));
			}
			catch (final NumberFormatException e) {
				return of();
			}
		}
		
	};
	
	/**
	 * Casts its input to DBInt and returns its text, or defaultValue when it is unset.
	 */
	public static class ToString implements Transformer {

        private final String defaultValue;

		public ToString(final String defaultValue) {
			this.defaultValue = defaultValue;
		}

		@Override
		public Object transform(final Object input) {
			final DBInt value = (DBInt)input;
			return value.toString(defaultValue);
		}
		
	};

	@Override
    @NotNull
	@NoSwift
    public com.google.common.hash.Funnel<DBInt> getFunnel() {
		return Funnel.INSTANCE;
    }
}
