/*
 * Checked exception that wraps a cause, optionally with a message; OdbcSourceMeta methods declare
 * it.
 */
package com.selsavio.cordage.odbc;

public class OdbcSourceException extends Exception {

  public OdbcSourceException(final Throwable cause) {
    super(cause);
  }

  public OdbcSourceException(final String msg,
                             final Throwable cause) {
    super(msg, cause);
  }

}
