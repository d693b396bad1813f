/*
 * Defines the tracking-numbers scripting property. Reads return
 * CoreOrderService.getTrackingNumbers as one string, and writes have no effect. Queries compare
 * the trackingnumber column of the any_random_box alias, which the enclosing SQL query has to
 * provide.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TRACKING_NUMBERS extends PredicateEditorEditableProperty {
    private static TRACKING_NUMBERS instance = new TRACKING_NUMBERS();
    private TRACKING_NUMBERS() {
        // The simple class name, TRACKING_NUMBERS, is the key that findByName resolves.
        super(TRACKING_NUMBERS.class.getSimpleName(), "Tracking Numbers", new OrderSetter<String>() {
            @Override
            public void setValue(@NotNull Order target, @Nullable String value) {
                // setting tracking numbers is ignored
            }
        }, new OrderGetter<String>() {
            @Override
            public @NotNull String getValue(@NotNull Order o) {
                return CoreOrderService.getTrackingNumbers(o);
            }
        });
    }

    public synchronized static ScriptingProperty instance() {
        return instance;
    }

    @Override
    public @NotNull String getQuery(final String operator, final Object userValue) {
        // Non-string values give the empty-string sentinel instead of a clause.
        if (!(userValue instanceof String)) {
            return "";
        }
        // fragile, should still be safe though, since sql escaping occurs in base class
        return getStringQuery("any_random_box.trackingnumber", operator, (String) userValue);
    }
}
