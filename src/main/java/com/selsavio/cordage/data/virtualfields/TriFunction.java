/*
 * Three-argument counterpart of BiFunction, used by ConfigurableBoxAndItemFunction.
 */
package com.selsavio.cordage.data.virtualfields;

@FunctionalInterface
public interface TriFunction<T, U, V, R> {
    R apply(T t, U u, V v);
}
