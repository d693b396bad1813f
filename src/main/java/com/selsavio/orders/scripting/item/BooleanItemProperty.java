/*
 * Defines one item flag, JOINT_PRODUCTION. The setter turns any script value into a boolean with
 * the inherited convertToBoolean, wraps it in DBBoolean and stores it. The getter reads the
 * effective flag through CoreOrderItemService and returns it as text. all() returns the property
 * in a new set.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.scripting.PredicateEditorBooleanProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanItemProperty extends PredicateEditorBooleanProperty {

  @NotNull
  public static ScriptingProperty JOINT_PRODUCTION = new BooleanItemProperty(
      "JOINT_PRODUCTION",
      "Joint Production",
      new OrderItemSetter<Object>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable Object value) {
          // Conversion happens before wrapping, so the setter accepts values of any type, not only
          // Boolean.
          item.setJointProduction(DBBoolean.of(convertToBoolean(value)));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @NotNull
        public String getValue(@NotNull OrderItem item) {
          DBBoolean gift = CoreOrderItemService.getEffectiveJointProduction(item);
          // When no effective value exists, the getter returns "" instead of null. This keeps the
          // @NotNull promise on the return type.
          return gift != null ? gift.toString() : "";
        }
      }
  );

  <R, T> BooleanItemProperty(@NotNull String name,
                             @NotNull String description,
                             @NotNull OrderItemSetter<R> propertySetter,
                             @NotNull OrderItemGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    return Sets.newHashSet(
        JOINT_PRODUCTION
    );
  }
}
