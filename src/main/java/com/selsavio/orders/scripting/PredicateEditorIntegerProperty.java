/*
 * Integer scripting properties typed as Long that add the standard row template to the predicate
 * editor. all() returns a property built from the order number field description together with
 * BOXES_COUNT. BOXES_COUNT is defined here with order-specific accessors: its getter reads the
 * order's visible box count.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorIntegerProperty extends ScriptingProperty {

  protected <R, T> PredicateEditorIntegerProperty(@NotNull String name,
                                                  @NotNull String description,
                                                  @Nullable ValueSetter<?, ?> propertySetter,
                                                  @Nullable ValueGetter<?, ?> propertyGetter) {
    // Long.class is the declared value type, so getters for these properties return Long values.
    super(name, description, Long.class, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // A new mutable set on every call, built from the field-description property and the
    // BOXES_COUNT constant.
    return Sets.newHashSet(fromFieldDescription(OrderFieldDescriptions.orderNumber),
                           BOXES_COUNT);
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }

  /**
   * A static field that is initialized during class loading, before any outside call to all() can
   * run. Even though it appears after all() in the source, all() never sees it as null.
   */
  public static ScriptingProperty BOXES_COUNT = new PredicateEditorIntegerProperty("BOXES_COUNT",
                                                                                   "Boxes #",
                                                                                   new OrderSetter<Long>() {

          @Override
          public void setValue(@NotNull Order order, @Nullable Long value) {

          }
        },
                                                                                   new OrderGetter<Long>() {

                                                                                     @Override
                                                                                     @Nullable
                                                                                     public Long getValue(@NotNull Order
                                                                                                              order) {
                                                                                       // The cast to long lets the count box as a Long,
                                                                                       // which matches the declared Long.class type.
                                                                                       return (long) order.getVisibleBoxesCount();
                                                                                     }
                                                                                   });
}
