/*
 * Adapts a PropertyAccessor that stores values in one form so callers can read and write them in
 * another. Writes pass through the to transformer before reaching the source, and reads pass the
 * source value through from.
 */
package com.selsavio.cordage.util;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertyAccessorTransformer<E> implements PropertyAccessor<E> {
    private Transformer from;
    private Transformer to;
    private PropertyAccessor sourceProperty;

    public PropertyAccessorTransformer(PropertyAccessor sourceProperty, Transformer from, Transformer to) {
        this.sourceProperty = sourceProperty;
        this.from = from;
        this.to = to;
    }


    public void setValue(@NotNull Object target, @Nullable E value) {
        sourceProperty.setValue(target, to.transform(value));
    }

    @Nullable
    public E getValue(@NotNull Object target) {
        Object sourceValue = sourceProperty.getValue(target);
        // Unchecked cast, so a from result that is not an E fails at the caller.
        return (E) from.transform(sourceValue);
    }
}
