/*
 * Lazily created process-wide singleton holding the OdbcSourceFactory in use; setFactory must run
 * before getFactory, or getFactory throws IllegalStateException.
 */
package com.selsavio.cordage.odbc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OdbcSourceFactoryProvider {

  private static OdbcSourceFactoryProvider instance;

  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized OdbcSourceFactoryProvider getInstance() {
    if (instance == null) {
      instance = new OdbcSourceFactoryProvider();
    }

    return instance;
  }

  @Nullable
  private OdbcSourceFactory factory;

  public void setFactory(@NotNull final OdbcSourceFactory factory) {
    this.factory = factory;
  }

  @NotNull
  public OdbcSourceFactory getFactory() {
    if (factory == null) {
      throw new IllegalStateException("OdbcSourceFactory is not set!");
    }

    return factory;
  }

}
