/*
 * Read-only view of tabular data: its columns, its row count and cell values fetched by row index
 * and column name.
 */
package com.selsavio.cordage.tablestorage;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TableSource {

	@NotNull
	List<TableColumn> getColumns();

	@Nullable
	String getValue(int row, @NotNull String columnName) throws UndefinedColumnException, NoSuchRowException;

	int getNumberOfRows();

	@Nullable
	default TableColumn columnWithName(@NotNull String name) {
		for (TableColumn column : getColumns())
			if (column.name.equals(name))
				return column;
		return null;
	}

	/**
	 * Both default to doing nothing, so sources with nothing to acquire need not override them.
	 */
	default void open() throws OpenException {}
	default void close() {}

	/**
	 * Unchecked, so open() can fail without callers declaring it.
	 */
	public class OpenException extends RuntimeException {
		public OpenException(String message) {
			super(message);
		}

		public OpenException(Throwable e) {
			super(e);
		}

		public OpenException(String message, Throwable e) {
			super(message, e);
		}
	}
}
