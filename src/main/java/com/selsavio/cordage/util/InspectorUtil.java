/*
 * Builds a nature label for a field description against a target object: an override set on the
 * description wins; otherwise the label is the target's simple class name joined to the property
 * name. Only orders, order boxes and order items get a derived label.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InspectorUtil implements Cloneable {

    @Nullable
    public static <T, V> String getNature(@NotNull FieldDescription<T, V> fieldDescription, @NotNull Object targetObject) {
        return fieldDescription.getNatureOverride() != null
                ? fieldDescription.getNatureOverride()
                : getNatureFromPropertyName(fieldDescription, targetObject);
    }

    @Nullable
    public static <T, V> String getNatureFromPropertyName(@NotNull FieldDescription<T, V> fieldDescription, @NotNull Object targetObject) {
        // Yields null when the property name is null or the target is some other type; for an
        // Order and property name weight the result is Order.weight.
        return fieldDescription.getPropertyName() != null && isOneOfOrderOrderBoxOrOrderItem(targetObject)
                ? getBaseObjectClassShortName(targetObject) + "." + fieldDescription.getPropertyName() : null;
    }

    // True if object is an Order, OrderBox or OrderItem
    public static boolean isOneOfOrderOrderBoxOrOrderItem(Object targetObject) {
        return targetObject instanceof Order || targetObject instanceof OrderBox || targetObject instanceof OrderItem;
    }

    public static String getBaseObjectClassShortName(@NotNull Object o) {
        // Uses the runtime class, so a subclass instance gives the subclass's simple name.
        return o.getClass().getSimpleName();
    }
}
