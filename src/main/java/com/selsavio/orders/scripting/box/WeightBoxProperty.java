/*
 * Defines a single box property, WEIGHT. Its setter parses the script value as text into a
 * DBWeight and stores it on the box. Its getter reads the weight through
 * CoreOrderBoxService.getEffectiveWeight. all() exposes it to ScriptingBoxProperty's combined
 * list.
 */
package com.selsavio.orders.scripting.box;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.orders.OrderBoxSetter;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.scripting.PredicateEditorWeightProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightBoxProperty extends PredicateEditorWeightProperty {

  @NotNull
  public static ScriptingProperty WEIGHT = new WeightBoxProperty(
      "WEIGHT",
      "Weight",
      new OrderBoxSetter<Object>() {
        @Override
        public void setValue(@NotNull OrderBox box, @Nullable Object value) {
          // The value is cast to String before parsing, so any non-String value throws
          // ClassCastException here.
          box.setWeight(DBWeight.of((String) value));
        }
      },
      new OrderBoxGetter<DBWeight>() {
        @Override
        @Nullable
        public DBWeight getValue(@NotNull OrderBox box) {
          // Reads through the service rather than from the box field that the setter writes.
          return CoreOrderBoxService.getEffectiveWeight(box);
        }
      }
  );

  <R, T> WeightBoxProperty(@NotNull String name,
                           @NotNull String description,
                           @NotNull OrderBoxSetter<R> propertySetter,
                           @NotNull OrderBoxGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns a new mutable set on each call, so callers cannot change the shared registry through
    // it.
    return Sets.newHashSet(
        WEIGHT
    );
  }
}
