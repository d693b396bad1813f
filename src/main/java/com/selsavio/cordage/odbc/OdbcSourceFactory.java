/*
 * Creates OdbcSource instances from connection details, optionally passing a WHERE text that may
 * be null.
 */
package com.selsavio.cordage.odbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface OdbcSourceFactory {

  @NotNull
  public OdbcSource createOdbcSource(@NotNull final OdbcSourceAuth resource);

  @NotNull
  public OdbcSource createOdbcSource(@NotNull final OdbcSourceAuth resource, @Nullable final String where);

}
