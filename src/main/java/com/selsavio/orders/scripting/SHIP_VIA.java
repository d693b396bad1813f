/*
 * Defines the read-only ship-via scripting property. The getter reports the effective ship via
 * from CoreOrderService, and the setter stores the given string as the order's ship via. Queries
 * compare the orders.shipvia column through getStringQuery. A single instance is built when the
 * class loads.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SHIP_VIA extends PredicateEditorReadOnlyProperty {
    private static SHIP_VIA instance = new SHIP_VIA();
    private SHIP_VIA() {
        super("shipVia", "Ship Via", new OrderSetter<String>() {
            @Override
            public void setValue(@NotNull Order target, @Nullable String value) {
                target.setShipVia(DBString.of(value));
            }
        }, new OrderGetter<String>() {
            @Override
            public @NotNull String getValue(@NotNull Order o) {
                return CoreOrderService.getEffectiveShipVia(o).toString();
            }
        });
    }

    @SuppressWarnings("unused")
    public synchronized static ScriptingProperty instance() {
        return instance;
    }

    @Override
    public @NotNull String getQuery(final String operator, final Object userValue) {
        // Non-string values yield an empty clause rather than a comparison.
        if (!(userValue instanceof String)) return "";
        return getStringQuery("orders.shipvia", operator, (String) userValue);
    }

    @Override
    public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder predicateEditorBuilder) {
        // Adds the plain row template for this property, the same call ScriptingProperty's default
        // makes.
        predicateEditorBuilder.addRowTemplate(this);
    }
}
