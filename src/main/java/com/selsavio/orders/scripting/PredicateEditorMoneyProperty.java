/*
 * Money scripting properties typed as DBMoney, with TOTAL_COST and SHIP_COST as the two members of
 * all(). Each setter accepts a string, which DBMoney.of converts, or a DBMoney, and ignores any
 * other type. Each getter reads an effective amount, not the raw field that the setter writes.
 * Both properties add the standard row template to the predicate editor.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorMoneyProperty extends ScriptingProperty {

  protected  <R, T> PredicateEditorMoneyProperty(@NotNull String name,
                                                 @NotNull String description,
                                                 @Nullable ValueSetter<?, ?> propertySetter,
                                                 @Nullable ValueGetter<?, ?> propertyGetter) {
    // DBMoney.class is the declared value type, which matches the DBMoney objects the getters
    // return.
    super(name, description, DBMoney.class, propertySetter, propertyGetter);
  }

  <R, T> PredicateEditorMoneyProperty(@NotNull String name,
                                      @NotNull String description,
                                      @Nullable OrderSetter<R> propertySetter,
                                      @Nullable OrderGetter<T> propertyGetter) {
    // Calls ScriptingProperty directly rather than going through the protected constructor. The
    // result is the same DBMoney-typed property.
    super(name, description, DBMoney.class, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // A new mutable set holding the two money constants, both already built when the class loaded.
    return Sets.newHashSet(TOTAL_COST,
                           SHIP_COST);
  }

  @Override
  @NotNull
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }

  /**
   * The order total as a scripting property. The setter writes the stored total, while the getter
   * asks CoreOrderService for the effective total.
   */
  public static ScriptingProperty TOTAL_COST = new PredicateEditorMoneyProperty("TOTAL_COST",
                                                                                "Total Cost",
                                                                                new OrderSetter<Object>() {

          @Override
          public void setValue(@NotNull Order order, @Nullable Object value) {
            // There is no try block here, unlike the date setters, so anything DBMoney.of throws
            // on a bad string reaches the caller.
            if (value instanceof String) {
              order.setTotal(DBMoney.of((String) value));
            } else if (value instanceof DBMoney) {
              order.setTotal((DBMoney) value);
            }
          }
        },
                                                                                new OrderGetter<DBMoney>() {

                                                                                  @Override
                                                                                  @Nullable
                                                                                  public DBMoney getValue(@NotNull Order order) {
                                                                                    // Reads the effective total from CoreOrderService,
                                                                                    // not the field that setTotal writes.
                                                                                    return CoreOrderService.getEffectiveTotal(order);
                                                                                  }
                                                                                });

  /**
   * Ship cost as a scripting property. The setter writes the actual ship cost, and the getter
   * reads the order's effective ship cost.
   */
  public static ScriptingProperty SHIP_COST = new PredicateEditorMoneyProperty("SHIP_COST",
                                                                               "Ship Cost",
                                                                               new OrderSetter<Object>() {

          @Override
          public void setValue(@NotNull Order order, @Nullable Object value) {
            if (value instanceof String) {
              // Any exception from DBMoney.of on an unparsable string propagates out of the
              // setter.
              order.setActualShipCost(DBMoney.of((String) value));
            } else if (value instanceof DBMoney) {
              order.setActualShipCost((DBMoney) value);
            }
          }
        },
                                                                               new OrderGetter<DBMoney>() {

                                                                                 @Override
                                                                                 @Nullable
                                                                                 public DBMoney getValue(@NotNull Order order) {
                                                                                   // Reads getEffectiveShipCost rather than the actual
                                                                                   // ship cost that setActualShipCost writes.
                                                                                   return order.getEffectiveShipCost();
                                                                                 }
                                                                               });
}
