/*
 * Base class for date-and-time scripting properties typed as Date, whose subclasses are
 * ORDER_DATE, IMPORT_TIME and SHIP_TIME. all() collects their singletons. getDateQuery gives each
 * subclass one way to turn an operator and a Date into a parenthesized comparison on its own
 * column in epoch seconds.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorDateTimeProperty extends ScriptingProperty {

  <R, T> PredicateEditorDateTimeProperty(@NotNull String name,
                                      @NotNull String description,
                                      @Nullable OrderSetter<R> propertySetter,
                                      @Nullable OrderGetter<T> propertyGetter) {
    super(name, description, Date.class, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Each element is a subclass singleton, so repeated calls return sets of the same objects.
    return Sets.newHashSet(ORDER_DATE.instance(),
                           IMPORT_TIME.instance(),
                           SHIP_TIME.instance());
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }

  // Compares the column against the date's time in epoch seconds; non-dates give an empty query.
  @NotNull
  public String getDateQuery(final String dbName, final String operator, final Object value) {
    if (!(value instanceof Date)) return "";

    // The Calendar round trip keeps the same instant, so getTimeInMillis matches the date's
    // getTime.
    Calendar startCal = Calendar.getInstance();
    startCal.setTime((Date)value);

    // The operator is inserted verbatim. For example, dbName orders.ordertime, operator ">" and a
    // date at 1700000000123 ms give "(orders.ordertime > 1700000000)".
    return "(" +
        dbName + " " +
        operator + " " +
        startCal.getTimeInMillis() / 1000 +
        ")";
  }
}
