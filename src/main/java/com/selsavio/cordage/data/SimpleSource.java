package com.selsavio.cordage.data;

import com.selsavio.cordage.util.dbtypes.DBType;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Defines an interface for property sources from simple types.
 * Note that simple type sources do not distinguish SQL types as those exist only in the database
 * realm.
 */
public interface SimpleSource {
  /**
   * A null blob or string value is allowed, but setDBType needs a non-null value. Every setter may
   * throw SQLException.
   */
  void setBlob(@NotNull String name, @Nullable byte[] value) throws SQLException;
  void setDBType(@NotNull String name, @NotNull DBType value) throws SQLException;
  void setInt(@NotNull String name, int value) throws SQLException;
  void setString(@NotNull String name, @Nullable String value) throws SQLException;
}
