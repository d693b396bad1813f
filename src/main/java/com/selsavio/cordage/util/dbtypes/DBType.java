package com.selsavio.cordage.util.dbtypes;

import com.google.common.hash.Funnel;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.selsavio.cordage.util.criteria.Criteria;
import com.selsavio.java4swift.annotations.NoSwift;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract superclass for database data types
 *
 * Contains essential set semantics of DBType, so users can
 * know if a value was set or not.
 */
public abstract class DBType<T extends DBType<T>> implements Serializable {
	private static final long serialVersionUID = -1837996465978444937L;

	/** Whether the database in use is SQLite */
	public static boolean isSqlite = false;

	/** Did we receive a value from SQL, or was set explicitly? **/
	protected final boolean set;

	/** Constructs an unset instance */
	DBType() {
		this(false);
	}

	/** Constructs a set or unset instance */
	DBType(boolean set) {
		this.set = set;
	}

	/** Was this instance explicitly set? **/
	public boolean isSet() {
		return set;
	}

	/**
	 * Returns this value if set, otherwise other
	 *
	 * @param   other  value to return if this value is not set
	 */
	@NotNull
	@NoSwift
	public <S extends T> S or(@NotNull S other) {
		// Unchecked cast; when this is set it is returned, whatever the subtype of other.
		return isSet() ? (S)this : other;
	}

	/** Stringify value with a dollar sign for USD, "N/A" if unset */
	@Deprecated public String toMoneyString(@NotNull final String currency) {
		// Checked before the currency, so an unset value gives "N/A" for every currency.
		if (!set) {
			return "N/A";
		}
		if (currency.equals("USD")) {
			// Relies on subclasses overriding toStringWithDecimals; the base version ignores the
			// decimals.
			return "$" + toStringWithDecimals(2);
		}
		return this.toString();
	}

	/**
	 * Gives the value with i decimal points; by default just toString()
	 */
	@NoSwift
	public String toStringWithDecimals(int i) {
		return toString();
	}

	/**
	 * Each dbtype can easily fill itself in a prepared statement object
	 * at the index i.
	 */
	@NoSwift
	public abstract void fillIn(PreparedStatement s, int i) throws SQLException;

	@Override
	@NotNull @NoSwift
	public abstract T clone();

	/**
	 * Returns an unset value of this type
	 */
	@NotNull
	public abstract T clear();

	/** Same as toString() but returns "" if unset */
	public String toCsvString() {
		if (!set) {
			return "";
		}
		return toString();
	}

	/**
	 * Returns the Funnel appropriate to the data type, used for hashing.
	 */
	@NotNull
	@NoSwift
	public abstract Funnel<T> getFunnel();

    public static final Criteria isNotSet = new Criteria() {
        @Override
        public boolean matches(Object subject) {
            // Throws ClassCastException for anything that is not a DBType.
            final DBType t = (DBType)subject;
            return !t.isSet();
        }
    };

	/** Murmur3 hash of the value as fed through getFunnel() */
	@Override
	public int hashCode() {
		HashFunction hf = Hashing.murmur3_32();
		// Consistent with equals only while each funnel feeds exactly the fields that equals
		// compares, including set.
		return hf.newHasher().putObject((T) this, getFunnel()).hash().asInt();
	}

	/**
	 * Returns a string representation, uses def if unset.
	 */
	@Nullable
	@Contract("!null->!null")
	public abstract String toString(@Nullable String def);

	/** Orders unset values before set ones; set values compare equal here */
	public int compareTo(@NotNull T value) {
		// Two set values compare 0 here, so subclasses must order set values themselves.
		return set && !value.set ? 1 : !set && value.set ? -1 : 0;
	}
}
