/*
 * Defines two item date properties for the netcost begin and end dates. Both store whole seconds
 * since the epoch in a DBLong and return them as a java.util.Date. Each setter accepts a String,
 * parsed with CoreUtil.dateStandardFormat, or a Date. Any other type, including null, leaves the
 * item unchanged. Each getter reads the effective value through CoreOrderItemService and turns the
 * stored seconds back into milliseconds.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.scripting.PredicateEditorDateProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Date;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DateItemProperty extends PredicateEditorDateProperty {

  @NotNull
  public static ScriptingProperty NETCOST_BEGIN_DATE = new DateItemProperty(
      "NETCOST_BEGIN_DATE",
      "Netcost Begin Date",
      new OrderItemSetter<Object>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable Object value) {
          if (value instanceof String) {
            try {
              Date date = CoreUtil.dateStandardFormat((String) value);
              // Integer division drops the milliseconds. For example, 1_700_000_000_123 ms is
              // stored as 1_700_000_000 s.
              item.setNetcostBeginDate(DBLong.of(date.getTime() / 1000));
            } catch (Exception e) {
              // unparsable dates are ignored
            }
          } else if (value instanceof Date) {
            // A Date value skips parsing but is truncated to seconds in the same way.
            item.setNetcostBeginDate(DBLong.of(((Date) value).getTime() / 1000));
          }
        }
      },
      new OrderItemGetter<Date>() {
        @Override
        @Nullable
        public Date getValue(@NotNull OrderItem item) {
          DBLong time = CoreOrderItemService.getEffectiveNetcostBeginDate(item);
          // An unset value yields null instead of the epoch. longValue(0) only supplies the
          // default, and isSet() has already ruled that case out. Stored seconds 1_700_000_000
          // come back as 1_700_000_000_000 ms, so any sub-second part set earlier is lost.
          return time.isSet() ? new Date(time.longValue(0) * 1000) : null;
        }
      }
  );

  @NotNull
  public static ScriptingProperty NETCOST_END_DATE = new DateItemProperty(
      "NETCOST_END_DATE",
      "Netcost End Date",
      new OrderItemSetter<Object>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable Object value) {
          if (value instanceof String) {
            try {
              Date date = CoreUtil.dateStandardFormat((String) value);
              // Same conversion as the begin date, but written to the end-date field. The two
              // fields are set separately, with no ordering check between them.
              item.setNetcostEndDate(DBLong.of(date.getTime() / 1000));
            } catch (Exception e) {
              // unparsable dates are ignored
            }
          } else if (value instanceof Date) {
            item.setNetcostEndDate(DBLong.of(((Date) value).getTime() / 1000));
          }
        }
      },
      new OrderItemGetter<Date>() {
        @Override
        @Nullable
        public Date getValue(@NotNull OrderItem item) {
          DBLong time = CoreOrderItemService.getEffectiveNetcostEndDate(item);
          // Same round trip as the begin-date getter: seconds times 1000, or null when the value
          // is unset.
          return time.isSet() ? new Date(time.longValue(0) * 1000) : null;
        }
      }
  );

  <R, T> DateItemProperty(@NotNull String name,
                          @NotNull String description,
                          @NotNull OrderItemSetter<R> propertySetter,
                          @NotNull OrderItemGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Both date properties are returned in a new set on each call.
    return Sets.newHashSet(
        NETCOST_BEGIN_DATE,
        NETCOST_END_DATE
    );
  }
}
