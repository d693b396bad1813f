/*
 * Adds a box number to an order entry and tracks whether an already stored entry has been moved to
 * another box since it was last marked clean.
 */
package com.selsavio.cordage.orders;

import com.google.common.base.Objects;
import com.selsavio.cordage.util.dbtypes.DBInt;

abstract public class OrderBoxDatabaseModelEntry<T extends OrderDatabaseModelEntry<T>>
		extends OrderDatabaseModelEntry<T> {
	/**
	 * Transient, so it is never serialized. It is set only on a real change to a non-new entry and
	 * cleared by setDirty(false).
	 */
	private transient boolean renumbered = false;
	private DBInt boxNumber = DBInt.of();

	public OrderBoxDatabaseModelEntry() {
	}

	public DBInt getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(DBInt boxNumber) {
		if (Objects.equal(this.boxNumber, boxNumber)) return;
		if (!isNew())
			renumbered = true;
		willSet("boxNumber", this.boxNumber, boxNumber);
		this.boxNumber = boxNumber;
	}

	@Override
	public void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if (!dirty)
			renumbered = false;
	}

	public boolean isRenumbered() {
		return renumbered;
	}
}
