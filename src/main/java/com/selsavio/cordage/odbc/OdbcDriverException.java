/*
 * Checked exception with a message only; OdbcSourceMeta and writerOrders declare it.
 */
package com.selsavio.cordage.odbc;

public class OdbcDriverException extends Exception {

  public OdbcDriverException(final String message) {
    super(message);
  }

}
