/*
 * Contract for an ODBC table source: identifier quoting, a WHERE text appended to generated
 * queries, writing orders back, and access to metadata.
 */
package com.selsavio.cordage.odbc;

import com.selsavio.cordage.tablestorage.ExportOrderMap;
import com.selsavio.cordage.tablestorage.TableSource;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

public interface OdbcSource extends TableSource {

  @NotNull
  String getQuotedIdentifier(final String s) throws QuoteException;

  void setWhere(@NotNull String where);

  /**
   * Empty by default, so queries built from it carry no filter unless an implementation overrides
   * this.
   */
  @NotNull
  default String getWhere() {
    return "";
  }

  int writerOrders(@NotNull final long[] orderIds,
                   @NotNull final ExportOrderMap exportOrderMap) throws SQLException, OdbcSourceException, OdbcDriverException;

  @NotNull
  OdbcSourceMeta getMeta();

  class QuoteException extends RuntimeException {
  }

}
