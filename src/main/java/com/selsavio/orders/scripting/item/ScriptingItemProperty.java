/*
 * Gathers the item scripting properties from seven property groups into one list ordered by
 * description, and looks properties up by name. allProperties merges the groups afresh on every
 * call, while findByName builds a name index from that list once and keeps it in a static field
 * for later calls.
 */
package com.selsavio.orders.scripting.item;

import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingItemProperty extends ScriptingProperty {
    /**
     * Stays null until the first findByName call fills it; every later lookup reuses that same
     * map.
     */
    @Nullable
    private static Map<String, ScriptingProperty> nameToPropertyMap;

    <R, T> ScriptingItemProperty(String name, String description, Class clazz, ValueSetter<?, ?> propertySetter, ValueGetter<?, ?> propertyGetter) {
        super(name, description, clazz, propertySetter, propertyGetter);
    }

    @NotNull
    public static List<ScriptingProperty> allProperties() {
        // Sorted by description, ignoring case
        TreeSet<ScriptingProperty> allProperties = new TreeSet<ScriptingProperty>(new Comparator<ScriptingProperty>() {
            @Override
            public int compare(ScriptingProperty p1, ScriptingProperty p2) {
                // Two properties whose descriptions differ only in case compare as equal, so the
                // TreeSet keeps only the first one added, following the order of the addAll calls
                // below.
                return p1.description().compareToIgnoreCase(p2.description());
            }
        });
        allProperties.addAll(EditableItemProperty.all());
        allProperties.addAll(ReadOnlyItemProperty.all());
        allProperties.addAll(IntegerItemProperty.all());
        allProperties.addAll(BooleanItemProperty.all());
        allProperties.addAll(DateItemProperty.all());
        allProperties.addAll(MoneyItemProperty.all());
        allProperties.addAll(WeightItemProperty.all());

        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries from the
        // result.
        return Arrays.asList(allProperties.toArray(new ScriptingProperty[allProperties.size()]));
    }

    @Nullable
    public static ScriptingProperty findByName(@NotNull String name) {
        // Built lazily on first lookup
        if (nameToPropertyMap == null)
            nameToPropertyMap = createNameToPropertyMap();

        return nameToPropertyMap.get(name);
    }

    @NotNull
    private static Map<String, ScriptingProperty> createNameToPropertyMap() {
        HashMap<String, ScriptingProperty> map = new HashMap<String, ScriptingProperty>();
        // If two properties share a name, the one later in description order overwrites the
        // earlier entry.
        for (ScriptingProperty prop : allProperties())
            map.put(prop.name(), prop);
        return map;
    }

}
