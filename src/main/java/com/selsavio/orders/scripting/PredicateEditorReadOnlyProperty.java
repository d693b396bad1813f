/*
 * List-valued scripting properties that the predicate editor shows through a read-only row
 * template. all() holds only SHIP_VIA's shared instance.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorReadOnlyProperty extends ScriptingProperty {

  protected  <R, T> PredicateEditorReadOnlyProperty(@NotNull String name,
                                                  @NotNull String description,
                                                  @Nullable ValueSetter<?, ?> propertySetter,
                                                  @Nullable ValueGetter<?, ?> propertyGetter) {
    // List.class is the declared value type for every property of this kind.
    super(name, description, List.class, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    return Sets.newHashSet(SHIP_VIA.instance());
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    // This is the only property type here that calls addReadOnlyRowTemplate instead of
    // addRowTemplate.
    builder.addReadOnlyRowTemplate(this);
  }
}
