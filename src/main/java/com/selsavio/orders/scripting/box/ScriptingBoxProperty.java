/*
 * Builds the sorted list of all box scripting properties from eight property groups and looks
 * properties up by name. allProperties(boolean) adds each group's set into one TreeSet ordered
 * case-insensitively by description. With the flag set, addAll keeps only properties whose
 * hasSetter() is true. findByName builds a name map from the unfiltered list on its first call and
 * reuses that map on every later call.
 */
package com.selsavio.orders.scripting.box;

import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptingBoxProperty extends ScriptingProperty {

  /**
   * The name lookup cache. It stays null until the first findByName call, which fills it once.
   */
  @Nullable
  private static Map<String, ScriptingProperty> nameToPropertyMap;

  <R, T> ScriptingBoxProperty(String name,
                              String description,
                              Class clazz,
                              ValueSetter<?, ?> propertySetter,
                              ValueGetter<?, ?> propertyGetter) {
    super(name, description, clazz, propertySetter, propertyGetter);
  }

  @NotNull
  public static List<ScriptingProperty> allProperties() {
    return allProperties(false);
  }

  @NotNull
  public static List<ScriptingProperty> allPropertiesWithSetters() {
    return allProperties(true);
  }

  @NotNull
  private static List<ScriptingProperty> allProperties(boolean onlyWithSetters) {
    // The comparator looks only at the description. Two properties whose descriptions differ only
    // by case count as equal, so the set keeps only the one added first.
    TreeSet<ScriptingProperty> allProperties = new TreeSet<>(new Comparator<ScriptingProperty>() {
      @Override
      public int compare(ScriptingProperty first, ScriptingProperty second) {
        return first.description().compareToIgnoreCase(second.description());
      }
    });

    // The order of these calls matters. When a later group holds a property with a description
    // equal to an earlier one's, ignoring case, TreeSet.add drops the later property.
    allProperties = addAll(allProperties, EditableBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, ReadOnlyBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, DynamicBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, IntegerBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, BooleanBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, MoneyBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, LengthBoxProperty.all(), onlyWithSetters);
    allProperties = addAll(allProperties, WeightBoxProperty.all(), onlyWithSetters);

    // Copies the set into a list in sorted order. The list comes from Arrays.asList, so it cannot
    // grow or shrink.
    return Arrays.asList(allProperties.toArray(new ScriptingProperty[allProperties.size()]));
  }

  @NotNull
  private static TreeSet<ScriptingProperty> addAll(@NotNull TreeSet<ScriptingProperty> set,
                                                   @NotNull Set<ScriptingProperty> props,
                                                   boolean onlyWithSetters) {

    // When filtering, each property is checked one by one. A set that contains no property with a
    // setter adds nothing.
    if (onlyWithSetters) {
      for (ScriptingProperty p : props) {
        if (p.hasSetter()) {
          set.add(p);
        }
      }
    } else {
      set.addAll(props);
    }

    return set;
  }

  @Nullable
  public static ScriptingProperty findByName(@NotNull String name) {
    // The map is built lazily here, on the first lookup only.
    if (nameToPropertyMap == null) {
      nameToPropertyMap = createNameToPropertyMap();
    }

    return nameToPropertyMap.get(name);
  }

  @NotNull
  private static Map<String, ScriptingProperty> createNameToPropertyMap() {
    HashMap<String, ScriptingProperty> map = new HashMap<>();
    // Uses the unfiltered list so that properties without setters can still be found. An unknown
    // name makes findByName return null.
    for (ScriptingProperty prop : allProperties()) {
      map.put(prop.name(), prop);
    }
    return map;
  }
}
