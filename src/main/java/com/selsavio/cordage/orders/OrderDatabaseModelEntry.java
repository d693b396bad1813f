/*
 * Adds a trueid to database model entries for orders. The trueid is transient and is not
 * serialized. After the superclass reads its extra state, readObjectExtra resets it to a fresh
 * unset DBLong.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.model.DatabaseModelEntry;
import com.selsavio.cordage.util.dbtypes.DBLong;

import java.io.ObjectInputStream;

import org.jetbrains.annotations.Nullable;

abstract public class OrderDatabaseModelEntry<T extends DatabaseModelEntry<T>> extends DatabaseModelEntry<T> {
	private static final long serialVersionUID = 1;

	@Nullable
	private transient DBLong trueid = DBLong.of();

	public OrderDatabaseModelEntry() {
	}

	public void setTrueid(@Nullable DBLong newTrueid) {
		// Null is rejected with IllegalArgumentException, and an equal value returns without
		// calling willSet.
		if (newTrueid == null)
			throw new IllegalArgumentException("null trueid");
		if (trueid.equals(newTrueid))
			return;
		willSet("trueid", trueid, newTrueid);
		trueid = newTrueid;
	}

	@Nullable
	public DBLong getTrueid() {
		return trueid;
	}

	@Override
	public void readObjectExtra(ObjectInputStream inputStream) {
		super.readObjectExtra(inputStream);
		trueid = DBLong.of();
	}
}
