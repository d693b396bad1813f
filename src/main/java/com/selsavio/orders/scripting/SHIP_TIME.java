/*
 * Exposes an order's ship time as a date-time scripting property. The setter accepts a Date, or a
 * string parsed by CoreUtil.dateStandardFormat, and stores it as whole seconds. The getter turns
 * the stored seconds back into a Date. Queries hand the orders.shiptime column to getDateQuery,
 * and instance() returns the single instance, which is built when the class loads.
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

public class SHIP_TIME extends PredicateEditorDateTimeProperty {
    private static SHIP_TIME instance = new SHIP_TIME();
    private SHIP_TIME() {
        // The simple class name, SHIP_TIME, becomes the property name that
        // ScriptingProperty.findByName looks up.
        super(SHIP_TIME.class.getSimpleName(), "Ship Time", new OrderSetter<Object>() {
            @Override
            public void setValue(@NotNull Order target, @Nullable Object value) {
                if (value instanceof String) {
                    try {
                        final Date date = CoreUtil.dateStandardFormat((String) value);
                        // Stored as epoch seconds, and integer division drops the milliseconds:
                        // 1700000000999 ms is stored as 1700000000. A string that fails to parse
                        // leaves the ship time as it was, because the exception is caught.
                        target.setShipTime(DBLong.of(date.getTime() / 1000));
                    } catch (Exception ignored) {
                    }
                } else if (value instanceof Date) {
                    // Values that are neither String nor Date, including null, leave the order
                    // unchanged.
                    target.setShipTime(DBLong.of(((Date) value).getTime() / 1000));
                }
            }
        }, new OrderGetter<Date>() {
            @Override
            @Nullable
            public Date getValue(@NotNull Order o) {
                final DBLong dbTimestamp = o.getShipTime();
                // An unset timestamp reads as null. Otherwise seconds are multiplied by 1000 back
                // to milliseconds, so a write followed by a read loses the sub-second part.
                return (dbTimestamp.isSet()) ? new Date(dbTimestamp.longValue(0) * 1000) : null;
            }
        });
    }

    public synchronized static ScriptingProperty instance() {
        return instance;
    }

    @Override
    public @NotNull String getQuery(final String operator, final Object userValue) {
        return getDateQuery("orders.shiptime", operator, userValue);
    }
}
