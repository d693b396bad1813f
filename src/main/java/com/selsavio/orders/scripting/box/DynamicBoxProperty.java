/*
 * Declares the box properties whose allowed values depend on a ship-via, which here is just the
 * package type. Besides a setter and a getter, the property carries a ValuesCallback that is
 * handed to the dynamic predicate-editor base class so it can list the choices for a given
 * ship-via. all() returns the constant in a new set.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ValuesCallback;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.shipping.CoreShipHandler;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.scripting.PredicateEditorDynamicProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DynamicBoxProperty extends PredicateEditorDynamicProperty {

    @NotNull
    public static ScriptingProperty PACKAGE_TYPE = new DynamicBoxProperty(
            /* name: */ "PACKAGE_TYPE",
            /* desc: */ "Package Type",
            /* setter: */ new OrderBoxSetter<String>() { public void setValue(@NotNull OrderBox box, @Nullable String value) {
                box.setPackageType(DBString.of(value));
            }},
            /* getter: */ new OrderBoxGetter<String>() { @Nullable public String getValue(@NotNull OrderBox box) {
                return box.getPackageType().toString();
            }},
            /* values getter: */ new ValuesCallback() { public List<String> getValues(String shipVia) {
                if (shipVia == null || shipVia.isEmpty()) return null;
                ShippingModule res = CoreShipHandler.getPrimaryShippingModuleFor(DBString.of(shipVia));
                if (res == null) return null;
                final String[] packageTypes = res.getPackageTypes();
                // Arrays.asList gives a fixed-size list backed by the returned array, so adding or
                // removing items throws UnsupportedOperationException.
                return Arrays.asList(packageTypes);
            }});

    @NotNull
    public static Set<ScriptingProperty> all() {
        return Sets.newHashSet(
                PACKAGE_TYPE
        );
    }

    <R, T> DynamicBoxProperty(@NotNull String name, @NotNull String description, @NotNull OrderBoxSetter<R> propertySetter,
                              @NotNull OrderBoxGetter<T> propertyGetter, @Nullable ValuesCallback valuesCallback) {
        super(name, description, propertySetter, propertyGetter, valuesCallback);
    }

}
