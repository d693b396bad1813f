/*
 * Describes an ODBC source: the table names it offers, the columns of a named table, and the
 * connection string used to reach it.
 */
package com.selsavio.cordage.odbc;

import com.selsavio.cordage.tablestorage.TableColumn;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface OdbcSourceMeta {

  @NotNull
  List<TableColumn> getHeaders(@NotNull final String tableName)
      throws OdbcSourceException, OdbcDriverException;

  @NotNull
  List<String> getTables() throws OdbcSourceException, OdbcDriverException;

  @NotNull
  String getConnectionString();

}
