/*
 * Adds a setter to ValueAccessor, giving read and write access to a value of type E held on a
 * target object. DUMMY ignores every write and reads null.
 */
package com.selsavio.cordage.util;

import com.selsavio.orders.ValueAccessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PropertyAccessor<E> extends ValueAccessor<E, Object> {
    void setValue(@NotNull Object target, @Nullable E value);

    @Nullable
    public static PropertyAccessor DUMMY = new PropertyAccessor() {
        public void setValue(@NotNull Object target, @Nullable Object value) {
        }

        @Nullable
        public Object getValue(@NotNull Object target) {
            return null;
        }
    };

}
