/*
 * Declares the integer box properties for the predicate editor. The single constant, the box
 * number, can only be read because it is built with a null setter, and all() returns it in a new
 * set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.orders.scripting.PredicateEditorIntegerProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntegerBoxProperty extends PredicateEditorIntegerProperty {

    @NotNull
    public static ScriptingProperty BOX_NO = new IntegerBoxProperty(
            /* name: */ "BOX_NO",
            /* desc: */ "Box Number",
            /* setter: */ null,
            /* getter: */ new OrderBoxGetter<Long>() { @Nullable public Long getValue(@NotNull OrderBox box) {
                // The box number passes through intValue and is then widened to long to match the
                // Long type the getter declares.
                return (long)box.getBoxNumber().intValue();
            }});

    <R, T> IntegerBoxProperty(@NotNull String name, @NotNull String description, @Nullable OrderBoxSetter<R> propertySetter,
                              @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                BOX_NO
        );
    }

}
