/*
 * Exposes an order's import time to scripting as a date-valued property with one shared instance.
 * Writes accept either a Date or a string parsed by CoreUtil.dateStandardFormat, and both are
 * stored as whole epoch seconds. Reads turn those seconds back into a Date. getQuery hands the
 * orders.importtime column to the inherited getDateQuery so that filters compare in the same
 * seconds unit.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IMPORT_TIME extends PredicateEditorDateTimeProperty {

  /**
   * Built when the class loads, so every call to instance() returns this same object.
   */
  private static IMPORT_TIME instance = new IMPORT_TIME();

  private IMPORT_TIME() {
    super(IMPORT_TIME.class.getSimpleName(),
          "Import Time",
          new OrderSetter<Object>() {

            @Override
            public void setValue(@NotNull Order order, @Nullable Object value) {
              if (value instanceof String) {
                // If the string does not parse, the exception is swallowed and the stored import
                // time stays as it was.
                try {
                  Date date = CoreUtil.dateStandardFormat((String) value);
                    // Dates carry milliseconds but the import time is kept in seconds, so integer
                    // division drops the remainder: 1,700,000,000,750 ms is stored as
                    // 1,700,000,000.
                    order.setImportTime(DBLong.of(date.getTime() / 1000));
                } catch (Exception ignored) {
                }
              } else if (value instanceof Date) {
                order.setImportTime(DBLong.of(((Date) value).getTime() / 1000));
              }
            }
          },
          new OrderGetter<Date>() {

            @Override
            @Nullable
            public Date getValue(@NotNull Order order) {
              final DBLong importTime = order.getImportTime();
              // An unset value gives null instead of a date at the epoch. A set value is scaled
              // back from seconds to milliseconds.
              return importTime.isSet() ? new Date(importTime.longValue(0) * 1000) : null;
            }
          });
  }

  public static synchronized ScriptingProperty instance() {
    return instance;
  }

  @NotNull
  @Override
  public String getQuery(final String operator, final Object value) {
    return getDateQuery("orders.importtime", operator, value);
  }
}
