/*
 * A list of Option entries that can be looked up by code or by description, turned into an array
 * or into DBString values, and used through FromCode as a Transformer that maps raw codes to
 * options. Lookups scan the list in order and match exact, case-sensitive strings, so with
 * duplicates the first entry wins.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.collections.Transformer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionList extends ArrayList<Option> {
    public OptionList() {
    }

    public OptionList(Option[] options) {
        clear();
        addAll(Arrays.asList(options));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Option> T getByCode(@NotNull DBString code) {
        if (code.isEmpty()) {
            return null;
        }
        for (Option option : this) {
            if (option.code.equals(code.toString())) {
                // The cast to T is unchecked, so a match that is not the caller's chosen subtype
                // fails with ClassCastException at the caller's assignment.
                return (T) option;
            }
        }
        return null;
    }

    @Nullable
    public Option getByDescription(@NotNull DBString description) {
        if (description.isEmpty()) {
            return null;
        }
        for (Option option : this) {
            if (option.description.equals(description.toString())) {
                return option;
            }
        }
        // Unlike getByCode, a non-empty description with no match throws rather than returning
        // null; only an empty description yields null.
        throw new IllegalArgumentException("Unknown Description: " + description);
    }

    @NotNull
    public Option[] array() {
        return toArray(new Option[0]);
    }

    @NotNull
    public DBString[] toDBStrings() {
        DBString[] strings = new DBString[size()];
        for (int i = 0; i < size(); i++) {
            strings[i] = DBString.of(get(i).toString());
        }
        return strings;
    }

    @Nullable
    public static Object fromCode(@NotNull OptionList values, @Nullable Object o) {
        // A null input gives null; otherwise its toString() is used as the code, so an Integer 5
        // looks up the code "5".
        try {
            return o == null ? null : values.getByCode(DBString.of(o.toString()));
        } catch (IllegalArgumentException ia) {
            return null;
        }
    }

    public static class FromCode implements Transformer {
        private OptionList values;

        public FromCode(OptionList values) {
            this.values = values;
        }

        @Nullable
        public Object transform(@Nullable Object o) {
            return fromCode(values, o);
        }
    }
}
