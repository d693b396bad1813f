/*
 * Converts Booleans to text through the commons-collections Transformer API, with one lazily
 * created instance shared through getInstance; only a true value yields text.
 */
package com.selsavio.cordage.util.converters;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanToStringConverter implements Transformer {
    private static BooleanToStringConverter instance;

    @NotNull
    public static BooleanToStringConverter getInstance() {
        if (instance == null) {
            instance = new BooleanToStringConverter();
        }
        return instance;
    }

    @Nullable
    public static String toString(@NotNull Boolean o) {
        return (String) getInstance().transform(o);
    }

    @Override
    @Nullable
    public Object transform(Object o) {
        Boolean isTrue = (Boolean) o;
        // Boolean.FALSE and null both give null, so "false" is never returned; a non-Boolean
        // argument fails the cast above with ClassCastException.
        if (isTrue != null && isTrue) {
            return isTrue.toString();
        }
        return null;
    }
}
