/*
 * Stores a database row that links an alias string to the trueid of an order, with setters that
 * report each real change through willSet.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.model.DatabaseModelEntryMeta;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.java4swift.annotations.NoSwift;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderAlias extends DatabaseModelEntry<OrderAlias>{

	private static final long serialVersionUID = 1L;

	/**
	 * Table "aliases"; the two arrays give the three column names and a matching tag for each.
	 */
	public static final DatabaseModelEntryMeta<OrderAlias> META 
		= new DatabaseModelEntryMeta<OrderAlias>("aliases",
				new String[] { "internalid", "trueid", "alias" },
				new String[] { "-Pk", "-trueid", "alias" },
				OrderAlias.class);

	protected DBLong trueid;
	protected DBString alias;
	
	public OrderAlias() {
		
	}
	
	/**
	 * Wraps the raw string with DBString.of before storing it.
	 */
	public OrderAlias(String alias) {
		this();
		setAlias(DBString.of(alias));
	}

	public DBLong getTrueid() {
		return trueid;
	}

	public void setTrueid(DBLong trueid) {
		// Returns early when the value is unchanged, so willSet is not called for an unchanged
		// value.
		if (Objects.equal(this.trueid, trueid)) {
			return;
		}
		// Called before the assignment, so it receives both the old and the new value.
		willSet("trueid", this.trueid, trueid);
		this.trueid = trueid;
	}

	public DBString getAlias() {
		return alias;
	}

	public void setAlias(DBString alias) {
		if (Objects.equal(this.alias, alias)) {
			return;
		}
		willSet("alias", this.alias, alias);
		this.alias = alias;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((alias == null) ? 0 : alias.hashCode());
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OrderAlias other = (OrderAlias) obj;
		if (alias == null) {
			if (other.alias != null)
				return false;
		} else if (!alias.equals(other.alias))
			return false;
		return true;
	}

	@Override
	@NotNull@NoSwift
	public DatabaseModelEntryMeta<OrderAlias> getMeta() {
		return META;
	}

}
