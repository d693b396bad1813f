/*
 * Supplier whose get may throw a checked exception of type E.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SupplierWithException<T, E extends Exception> {
    @NotNull
    T get() throws E;
}
