/*
 * Process-wide holder for the ObjectStorage used for large custom objects. The holder is created
 * lazily under a class lock.
 */
package com.selsavio.cordage.lcos;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LcosProvider {

	@NotNull
	protected static LcosProvider instance;

	@Nullable
	protected ObjectStorage objectStorage;  // Has to be set somewhere along the way to be any good

	/**
	 * Private, so getInstance is the only way to get a holder.
	 */
	private LcosProvider() {
	}

	@NotNull
	public static synchronized LcosProvider getInstance() {
		if (instance == null)
			instance = new LcosProvider();

		return instance;
	}

	/**
	 * Null until setObjectStorage is called, so callers must handle a missing storage.
	 */
	@Nullable
	public ObjectStorage getObjectStorage() {
		return objectStorage;
	}

	@Nullable
	public void setObjectStorage(@Nullable ObjectStorage objectStorage) {
		this.objectStorage = objectStorage;
	}
}
