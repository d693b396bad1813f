package com.selsavio.cordage.odbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes {@link JdbcOdbcSource}s: ODBC sources over JDBC.
 */
public class JdbcOdbcSourceFactory implements OdbcSourceFactory {

  @NotNull
  @Override
  public OdbcSource createOdbcSource(@NotNull final OdbcSourceAuth resource) {
    return new JdbcOdbcSource(resource, null);
  }

  /**
   * @param tableName the table: both callers pass the table name here, the WHERE clause comes through setWhere
   */
  @NotNull
  @Override
  public OdbcSource createOdbcSource(@NotNull final OdbcSourceAuth resource, @Nullable final String tableName) {
    return new JdbcOdbcSource(resource, tableName);
  }

}
