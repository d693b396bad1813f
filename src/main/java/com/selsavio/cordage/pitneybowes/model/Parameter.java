/*
 * A name-value pair with a nested enum of one constant; name is marked non-null, value may be
 * null.
 */
package com.selsavio.cordage.pitneybowes.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Parameter {

    public enum ParameterType {
        INPUT_VALUE;
    }

    @NotNull public String name;
    @Nullable public String value;

    /**
     * Leaves name and value null until they are assigned.
     */
    public Parameter() {
        // empty constructor
    }

    public Parameter(@NotNull final String name, @Nullable final String value) {
        this.name = name;
        this.value = value;
    }

}
