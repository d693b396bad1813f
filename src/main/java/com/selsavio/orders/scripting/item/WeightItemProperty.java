/*
 * Defines the one weight-valued order item property, which sets an item's unit weight from a
 * string and reads back the item's effective unit weight; all() supplies it to the merged list in
 * ScriptingItemProperty.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.scripting.PredicateEditorWeightProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightItemProperty extends PredicateEditorWeightProperty {

    @NotNull
    public static ScriptingProperty IMPORTED_UNIT_WEIGHT = new WeightItemProperty("IMPORTED_UNIT_WEIGHT", "Imported Unit Weight", new OrderItemSetter<Object>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable Object value) {
            // The value is cast to String before DBWeight.of parses it, so passing any other type
            // throws ClassCastException.
            item.setUnitWeight(DBWeight.of((String)value));
        }
    }, new OrderItemGetter<DBWeight>() {
        @Override
        @Nullable
        public DBWeight getValue(@NotNull OrderItem item) {
            return item.getEffectiveUnitWeight();
        }
    });

    <R, T> WeightItemProperty(@NotNull String name, @NotNull String description,
                                     @NotNull OrderItemSetter<R> propertySetter, @NotNull OrderItemGetter<T> propertyGetter) {
        super(name, description, propertySetter, propertyGetter);
    }

    @NotNull
    public static Set<ScriptingProperty> all() {
        // Builds a new mutable set on each call, holding only IMPORTED_UNIT_WEIGHT.
        return Sets.newHashSet(new ScriptingProperty[]{
                IMPORTED_UNIT_WEIGHT,
        });
    }
}
