/*
 * Writes a possibly null value of type R into a non-null target.
 */
package com.selsavio.orders;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ValueSetter<R, T> {
	void setValue(@NotNull T target, @Nullable R value);
}
