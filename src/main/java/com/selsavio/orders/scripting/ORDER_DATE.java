/*
 * Exposes an order's date to scripting as a date-valued property with one shared instance. Strings
 * are parsed with CoreUtil.dateStandardFormat, and dates are handed unchanged to setJavaTime. The
 * getter reads epoch seconds from getOrderDate. getQuery compares against the orders.ordertime
 * column through the inherited getDateQuery.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ORDER_DATE extends PredicateEditorDateTimeProperty {

  /**
   * Created at class load, so instance() always returns this object.
   */
  private static ORDER_DATE instance = new ORDER_DATE();

  private ORDER_DATE() {
    super(ORDER_DATE.class.getSimpleName(),
          "Order Date",
          new OrderSetter<Object>() {

            @Override
            public void setValue(@NotNull Order order, @Nullable Object value) {
              if (value instanceof String) {
                // If parsing fails, the exception is ignored and the order date is left unchanged.
                try {
                  Date date = CoreUtil.dateStandardFormat((String) value);
                  order.setJavaTime(date);
                } catch (Exception ignored) {
                }
              } else if (value instanceof Date) {
                order.setJavaTime((Date) value);
              }
            }
          },
          new OrderGetter<Date>() {

            @Override
            @Nullable
            public Date getValue(@NotNull Order order) {
              long orderTime = order.getOrderDate();
              // -1 marks a missing order date and yields null. Otherwise seconds become
              // milliseconds, for example 1700000000 becomes new Date(1700000000000).
              return orderTime != -1 ? new Date(orderTime * 1000) : null;
            }
          });
  }

  public static synchronized ScriptingProperty instance() {
    return instance;
  }

  @NotNull
  @Override
  public String getQuery(final String operator, final Object value) {
    return getDateQuery("orders.ordertime", operator, value);
  }
}
