/*
 * Registers one weight property whose value comes from CoreOrderService.getEffectiveWeight and
 * whose setter has no effect. all() returns it in a new mutable set, which
 * ScriptingProperty.allProperties merges with the other property families.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightOrderProperty extends PredicateEditorWeightProperty {
    /**
     * Built once when the class initializes and shared by every all() call.
     */
    private static final ScriptingProperty WEIGHT = new WeightOrderProperty("WEIGHT", "Weight",
            (order, value) -> {
                // setting the weight is ignored
            },
            CoreOrderService::getEffectiveWeight
    );

    <R, T> WeightOrderProperty(@NotNull String name,
                               @NotNull String description,
                               @Nullable OrderSetter<R> propertySetter,
                               @Nullable OrderGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    public static @NotNull Set<ScriptingProperty> all() {
        return Sets.newHashSet(WEIGHT);
    }
}
