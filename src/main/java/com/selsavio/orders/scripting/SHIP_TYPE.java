/*
 * Defines the dynamic ship-type scripting property. Writes store the given string as the order's
 * ship type. Reads report the effective ship type from CoreOrderService. The values callback
 * builds the choice list for a given ship-via value from the primary shipping module registered
 * for it. Queries on orders.shiptype support a comma-separated IN list as well as the string
 * operators shared through getStringQuery.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.automation.ValuesCallback;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SHIP_TYPE extends PredicateEditorDynamicProperty {
    private static SHIP_TYPE instance = new SHIP_TYPE();
    private SHIP_TYPE() {
        super("shipType", "Ship Type",
                new OrderSetter<String>() {
                    @Override
                    public void setValue(@NotNull Order target, @Nullable String value) {
                        target.setShipType(DBString.of(value));
                    }
                },
                new OrderGetter<String>() {
                    @Override
                    public @NotNull String getValue(@NotNull Order o) {
                        return CoreOrderService.getEffectiveShipType(o).toString();
                    }
                },
                new ValuesCallback() {
                    @Override
                    public List<String> getValues(String shipVia) {
                        // An empty or missing ship-via value yields null, not an empty list, and
                        // so does a ship-via value that no module handles.
                        if (shipVia == null || shipVia.isEmpty()) return null;

                        final ShippingModule res = CoreShipHandler.getPrimaryShippingModuleFor(DBString.of(shipVia));
                        if (res == null) return null;

                        final ShipType[] shipTypes = res.getShipTypes(DBString.of(shipVia));
                        // The LinkedHashSet drops duplicate display strings but keeps the module's
                        // order: [A, B, A] becomes [A, B].
                        final LinkedHashSet<String> strings = new LinkedHashSet<>(Arrays.asList(ShipType.toDisplayStrings(shipTypes)));

                        return Arrays.asList(strings.toArray(new String[strings.size()]));
                    }
                }
        );
    }

    @SuppressWarnings("unused")
    public synchronized static ScriptingProperty instance() {
        return instance;
    }

    @Override
    public String getQuery(final String operator, final Object userValue) {
        // Only string values produce a clause; any other value yields the empty-string sentinel.
        if (!(userValue instanceof String)) {
            return "";
        }

        if ("IN".equalsIgnoreCase(operator)) {
            // Splitting does not trim, so "A, B" gives "A" and " B" as separate entries, which are
            // then joined for the IN list by CoreUtil.joinSQLQuoted.
            final String[] values = ((String) userValue).split(",");
            return String.format("orders.shiptype IN (%s)", CoreUtil.joinSQLQuoted(values, ","));
        } else {
            final String userStringValue = (String) userValue;
            // Every operator other than IN goes through getStringQuery, which doubles single
            // quotes in the value.
            return getStringQuery("orders.shiptype", operator, userStringValue);
        }
    }
}
