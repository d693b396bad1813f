/*
 * Joins getter and setter into one interface for read-write field access.
 */
package com.selsavio.orders;

public interface ValueAccessor<R, T> extends ValueGetter<R, T>, ValueSetter<R, T> {

}
