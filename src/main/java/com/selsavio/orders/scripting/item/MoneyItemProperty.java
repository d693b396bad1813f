/*
 * Defines one item money property. Scripts refer to it by the name PRICE, while its description
 * reads "Unit Price". The setter builds a DBMoney from the script text with DBMoney.of and stores
 * it as the unit price. The getter returns the stored DBMoney object itself.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.orders.scripting.PredicateEditorMoneyProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MoneyItemProperty extends PredicateEditorMoneyProperty {

  @NotNull
  public static ScriptingProperty PRICE = new MoneyItemProperty(
      "PRICE",
      "Unit Price",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // The text goes straight to DBMoney.of. Any parsing of the amount happens there, not in
          // this setter.
          item.setUnitPrice(DBMoney.of(value));
        }
      },
      new OrderItemGetter<DBMoney>() {
        @Override
        @Nullable
        public DBMoney getValue(@NotNull OrderItem item) {
          // Returns the item's own DBMoney, not a string and not an effective value. This differs
          // from the text-returning item getters.
          return item.getUnitPrice();
        }
      }
  );

  <R, T> MoneyItemProperty(@NotNull String name,
                           @NotNull String description,
                           @NotNull OrderItemSetter<R> propertySetter,
                           @NotNull OrderItemGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns the single property in a new set on each call.
    return Sets.newHashSet(
        PRICE
    );
  }
}
