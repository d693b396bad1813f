/*
 * Receives errors as a category, a message and optional detail; IMPORT is one category label.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ErrorHandler {
    public static final String IMPORT = "Import Error";

    void showError(@NotNull String errorClass, @NotNull String msg, @Nullable String detail);
}
