/*
 * Lookup contract for containers by name or primary key, plus all known names; only
 * getContainerByNameOrAdd declares SQLException.
 */
package com.selsavio.cordage.model;

import java.sql.SQLException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoreContainerBuffer {
    @Nullable
    Container getContainerByName(@NotNull String container_name);

    @Nullable
    Container getContainerByNameOrAdd(@NotNull String container_name) throws SQLException;

    @Nullable
    Container getContainerByPk(long containerPk);

    @NotNull
    List<String> getAllNames();
}
