/*
 * Date-only scripting properties, typed as Date, with FUTURE_SHIP_DATE as the single property that
 * all() returns. FUTURE_SHIP_DATE converts between Date and the order's DBLong future ship time
 * through DBLong.fromDate and DBLong.toDate. Strings are first parsed with
 * CoreUtil.dateStandardFormat. Both constructors end in the ScriptingProperty constructor with
 * Date.class, and the overload only widens the order setter and getter types.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorDateProperty extends ScriptingProperty {

  protected  <R, T> PredicateEditorDateProperty(@NotNull String name,
                                                   @NotNull String description,
                                                   @Nullable ValueSetter<?, ?> propertySetter,
                                                   @Nullable ValueGetter<?, ?> propertyGetter) {
    super(name, description, Date.class, propertySetter, propertyGetter);
  }

  <R, T> PredicateEditorDateProperty(@NotNull String name,
                                        @NotNull String description,
                                        @Nullable OrderSetter<R> propertySetter,
                                        @Nullable OrderGetter<T> propertyGetter) {
    // The casts route this call to the protected ValueSetter and ValueGetter constructor.
    this(name, description, (ValueSetter<?, ?>) propertySetter, (ValueGetter<?, ?>) propertyGetter);
  }


  /**
   * A public static, non-final field that is initialized when the class loads, so all() sees it
   * already built.
   */
  public static ScriptingProperty FUTURE_SHIP_DATE = new PredicateEditorDateProperty("FUTURE_SHIP_DATE",
                                                                                     "Future Ship Date",
                                                                                     new OrderSetter<Object>() {

          @Override
          public void setValue(@NotNull Order order, @Nullable Object value) {
            if (value instanceof String) {
              // A string that fails to parse is silently dropped and leaves the future ship time
              // untouched.
              try {
                Date date = CoreUtil.dateStandardFormat((String) value);
                // Goes through the same DBLong.fromDate conversion as the Date branch, so a parsed
                // string and an equal Date store the same value.
                order.setFutureShipTime((DBLong)DBLong.fromDate.transform(date));
              } catch (Exception ignored) {
              }
            } else if (value instanceof Date) {
              order.setFutureShipTime((DBLong)DBLong.fromDate.transform(value));
            }
          }
        },
                                                                                     new OrderGetter<Date>() {

          @NotNull
          @Override
          public Date getValue(@NotNull Order order) {
            // Unlike the date-time getters, this one checks nothing for an unset value: whatever
            // DBLong.toDate makes of the stored DBLong is returned.
            return (Date)DBLong.toDate.transform(order.getFutureShipTime());
          }
        });

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns a new mutable set holding only FUTURE_SHIP_DATE.
    return Sets.newHashSet(FUTURE_SHIP_DATE);
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }
}
