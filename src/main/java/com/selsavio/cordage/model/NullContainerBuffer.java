/*
 * Provides a container buffer with nothing behind it: every lookup returns null,
 * getContainerByNameOrAdd adds nothing, and getAllNames returns a new empty list.
 */
package com.selsavio.cordage.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullContainerBuffer implements CoreContainerBuffer {
	@Nullable
	@Override
	public Container getContainerByPk(long id) {
		return null;
	}

	@Nullable
	@Override
	public Container getContainerByName(@NotNull String name) {
		return null;
	}

	@Nullable
	@Override
	public Container getContainerByNameOrAdd(@NotNull String name) throws SQLException {
		return null;
	}

	@NotNull
	@Override
	public List<String> getAllNames() {
		return new ArrayList<>(0); //be careful using this object
	}
}
