/*
 * A serializable pair of code and description: toString shows the description, while equals and
 * hashCode use only the code, so two options with the same code but different descriptions are
 * equal.
 */
package com.selsavio.cordage.util;

import java.io.Serializable;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A choice with a stored code and a description shown to the user.
 */
public class Option implements Serializable {
    /**
     * Turns an option into its code.
     */
    @NotNull
    public static final Transformer toCode = new Transformer() {
        // Null maps to null, and any object that is not an Option throws ClassCastException.
        @Nullable
        public Object transform(@Nullable Object o) {
            return o == null ? null : ((Option) o).code;
        }
    };

    public final String description;
    public final String code;

    public Option(String description, String code) {
        this.description = description;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        // Because Objects.equals is used, two options whose codes are both null count as equal.
        return o instanceof Option && java.util.Objects.equals(code, ((Option) o).code);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(code);
    }
}
