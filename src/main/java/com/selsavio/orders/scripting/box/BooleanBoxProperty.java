/*
 * Declares the boolean-valued box properties that scripts and the predicate editor can read from,
 * and mostly write to, an order box. Each one is a static instance built from a name, a display
 * description, a setter and a getter. Every getter renders its value through String.valueOf, so it
 * returns the text "true" or "false" rather than a Boolean. all() gathers the four declared
 * constants, plus one property built by fromFieldDescription, into a fresh set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.OrderBoxFieldDescriptions;
import com.selsavio.orders.scripting.PredicateEditorBooleanProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanBoxProperty extends PredicateEditorBooleanProperty {

    /**
     * The COD setter accepts any Object and passes it through convertToBoolean before writing it
     * to the box options, so callers are not limited to String input.
     */
    @NotNull
    public static ScriptingProperty COD = new BooleanBoxProperty(
            /* name: */ "COD",
            /* desc: */ "COD",
            /* setter: */ new OrderBoxSetter<Object>() { public void setValue(@NotNull OrderBox box, @Nullable Object value) {
                box.getOptions().setCod(convertToBoolean(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return String.valueOf(box.getOptions().isCod());
            }});

    /**
     * The setter wraps the raw String with DBBoolean.of before storing it on the ship options, so
     * text values are converted at the point of writing.
     */
    @NotNull
    public static ScriptingProperty SHIPPER_RELEASE = new BooleanBoxProperty(
            /* name: */ "SHIPPER_RELEASE",
            /* desc: */ "Shipper Release",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                box.getShipOptions().setShipperRelease(DBBoolean.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return String.valueOf(box.getOptions().getShipperRelease());
            }});
    @NotNull
    public static ScriptingProperty COD_ADD_SHIPPING_COST =  new BooleanBoxProperty(
            /* name: */ "COD_ADD_SHIPPING_COST",
            /* desc: */ "COD Add Shipping Cost",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                box.getShipOptions().setCodAddShippingCost(DBBoolean.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return String.valueOf(box.getOptions().isCodAddShippingCost());
            }});

    /**
     * Derived rather than stored: with a null setter this property can only be read.
     */
    @NotNull
    public static ScriptingProperty IS_LAST_BOX = new BooleanBoxProperty(
            /* name: */ "IS_LAST_BOX",
            /* desc: */ "Last Box",
            /* setter: */ null,
            /* getter: */ new OrderBoxGetter<String>() {
                @Nullable
                public String getValue(@NotNull final OrderBox box) {
                    // A box with no owning order, or whose order has an empty box array, is
                    // reported as not last.
                    final Order o = box.getOrder();
                    boolean isLastBox;
                    if (o != null) {
                        final OrderBox[] boxes = o.getBoxes();
                        if(boxes.length != 0){
                            // Only the final element of getBoxes() counts; for boxes [A, B, C],
                            // only C yields "true". The match uses equals, so the result follows
                            // OrderBox equality rather than identity.
                            final OrderBox lastBox = boxes[boxes.length - 1];
                            isLastBox = box.equals(lastBox);
                        } else {
                            isLastBox = false;
                        }
                    } else {
                        isLastBox = false;
                    }
                    return String.valueOf(isLastBox);
                }});

    <R, T> BooleanBoxProperty(@NotNull String name, @NotNull String description, @Nullable OrderBoxSetter<R> propertySetter,
                              @NotNull OrderBoxGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    /**
     * Guava's newHashSet builds a new mutable HashSet on each call, so a caller's changes never
     * reach other callers, and element order is not kept.
     */
    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                COD,
                COD_ADD_SHIPPING_COST,
                SHIPPER_RELEASE,
                IS_LAST_BOX,
                fromFieldDescription(OrderBoxFieldDescriptions.overrideItemsField)
        );
    }

}
