/*
 * Declares the three container dimension properties of a box (length, width and height) for the
 * predicate editor. Each setter parses the incoming String with DBLength.of and stores it as that
 * dimension on the box. Each getter reads through CoreOrderBoxService's effective-dimension method
 * rather than the box field the setter writes, so reads and writes take different paths. all()
 * returns the three in a new set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.scripting.PredicateEditorLengthProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LengthBoxProperty extends PredicateEditorLengthProperty {

    @NotNull
    public static ScriptingProperty CONTAINER_LENGTH = new LengthBoxProperty(
            /* name: */ "CONTAINER_LENGTH",
            /* desc: */ "Container Length",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                // A null value is ignored, leaving the current length unchanged rather than
                // clearing it; the width and height setters follow the same rule.
                if(value!=null)
                     box.setContainerLength(DBLength.of(value));
            }},
            /* getter: */ new OrderBoxGetter<DBLength>() {  @Nullable public DBLength getValue(@NotNull OrderBox box) {
                // The value comes from the service's effective-length lookup for the box, not
                // directly from the field set above.
                return CoreOrderBoxService.getEffectiveContainerLength(box);
            }});

    @NotNull

    public static ScriptingProperty CONTAINER_WIDTH = new LengthBoxProperty(
            /* name: */ "CONTAINER_WIDTH",
            /* desc: */ "Container Width",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value)
            {
                if(value!=null)
                   box.setContainerWidth(DBLength.of(value));

            }},
            /* getter: */ new OrderBoxGetter<DBLength>() { @Nullable  public DBLength getValue(@NotNull OrderBox box) {
                return CoreOrderBoxService.getEffectiveContainerWidth(box);
            }});

    @NotNull
    public static ScriptingProperty CONTAINER_HEIGHT= new LengthBoxProperty(
            /* name: */ "CONTAINER_HEIGHT",
            /* desc: */ "Container Height",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                if(value!=null)
                   box.setContainerHeight(DBLength.of(value));
            }},
            /* getter: */ new OrderBoxGetter<DBLength>() { @Nullable  public DBLength getValue(@NotNull OrderBox box) {
                return CoreOrderBoxService.getEffectiveContainerHeight(box);
            }});

    <R, T> LengthBoxProperty(@NotNull String name, @NotNull String description,
                             @NotNull OrderBoxSetter<R> propertySetter,
                             @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    /**
     * Returns a fresh set on each call, so callers can add or remove entries without affecting
     * others.
     */
    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                CONTAINER_LENGTH,
                CONTAINER_WIDTH,
                CONTAINER_HEIGHT
        );
    }

}
