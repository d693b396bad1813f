/*
 * Defines one item property, QUANTITY. The setter passes the script string to DBInt.of and stores
 * the result as the item quantity. The getter reads the stored quantity and returns it as a Long
 * for the integer predicate editor.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBInt;
import com.selsavio.orders.scripting.PredicateEditorIntegerProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntegerItemProperty extends PredicateEditorIntegerProperty {

  @NotNull
  public static ScriptingProperty QUANTITY = new IntegerItemProperty(
      "QUANTITY",
      "Quantity",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // The text value is handed to DBInt.of as is. This setter does no parsing or range check
          // of its own.
          item.setQuantity(DBInt.of(value));
        }
      },
      new OrderItemGetter<Long>() {
        @Override
        @Nullable
        public Long getValue(@NotNull OrderItem item) {
          // The int is widened to long. For example, a stored quantity of 12 is returned as 12L.
          return (long) item.getQuantity().intValue();
        }
      }
  );

  <R, T> IntegerItemProperty(@NotNull String name,
                             @NotNull String description,
                             @NotNull OrderItemSetter<R> propertySetter,
                             @NotNull OrderItemGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns the single property in a new set.
    return Sets.newHashSet(
        QUANTITY
    );
  }
}
