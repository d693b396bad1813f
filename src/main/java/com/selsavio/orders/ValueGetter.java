/*
 * Reads a possibly null value of type R from a non-null target.
 */
package com.selsavio.orders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueGetter<R, T> {
	@Nullable
	R getValue(@NotNull T target);

}
