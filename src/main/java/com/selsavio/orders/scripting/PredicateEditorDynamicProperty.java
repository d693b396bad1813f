/*
 * String-valued scripting properties whose candidate values are supplied by a ValuesCallback
 * handed to ScriptingProperty. all() holds only SHIP_TYPE's shared instance. Each property adds
 * the standard row template to the predicate editor.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ValuesCallback;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorDynamicProperty extends ScriptingProperty {

  protected  <R, T> PredicateEditorDynamicProperty(@NotNull String name,
                                                  @NotNull String description,
                                                  @Nullable ValueSetter<?, ?> propertySetter,
                                                  @Nullable ValueGetter<?, ?> propertyGetter,
                                                  @Nullable ValuesCallback valuesCallback) {
    // This is the only property type here that forwards a ValuesCallback, and the callback may be
    // null.
    super(name, description, String.class, propertySetter, propertyGetter, valuesCallback);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns a new mutable set with a single element.
    return Sets.newHashSet(SHIP_TYPE.instance());
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }
}
