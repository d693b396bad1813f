/*
 * Plain holder for the connection details needed to create an OdbcSource: a required DSN and an
 * optional username and password, stored as given.
 */
package com.selsavio.cordage.odbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OdbcSourceAuth {

  @NotNull
  public String dsn;

  @Nullable
  public String username;

  @Nullable
  public String password;

  public OdbcSourceAuth(@NotNull final String dsn,
                        @Nullable final String username,
                        @Nullable final String password) {
    this.dsn = dsn;
    this.username = username;
    this.password = password;
  }

}
