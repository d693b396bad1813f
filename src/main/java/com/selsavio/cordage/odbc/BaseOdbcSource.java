/*
 * Builds the SQL for an ODBC table source: a select of every known column and a row count, both
 * over the quoted table name with the same WHERE text, so the count matches the select.
 */
package com.selsavio.cordage.odbc;

import com.selsavio.cordage.tablestorage.TableColumn;
import com.selsavio.cordage.tablestorage.UndefinedColumnException;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public abstract class BaseOdbcSource implements OdbcSource {

  @NotNull
  public String getRowsSqlQuery() throws QuoteException {
    // getWhere is appended raw after a space, and the default empty text leaves the query
    // unfiltered.
    return "SELECT " + getEscapedColumns() +
        " FROM " + getQuotedIdentifier(getTableName()) +
        " " + getWhere();
  }

  @NotNull
  public String getNumberOfRowsSqlQuery() throws QuoteException {
    return "SELECT COUNT(*) " +
        "FROM " + getQuotedIdentifier(getTableName()) + " " +
        getWhere();
  }

  public abstract int getNumberOfRowsFromDatabase();

  @NotNull
  public abstract String getTableName();

  public int indexOfColumnWithName(@NotNull final String columnName) throws UndefinedColumnException {
    // Matching works only if TableColumn equality holds for a column built from the name alone.
    final int i = getColumns().indexOf(new TableColumn(columnName));

    if (i != -1) {
      return i;
    }

    throw new UndefinedColumnException("No such column: " + columnName);
  }

  @NotNull
  protected String getEscapedColumns() throws QuoteException {
    return getColumns().stream()
        .map(c -> getQuotedIdentifier(c.name))
        .collect(Collectors.joining(", "));
  }

}
