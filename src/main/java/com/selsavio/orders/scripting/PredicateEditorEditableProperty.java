/*
 * Editable string scripting properties for the predicate editor. all() combines properties built
 * from order field descriptions, the REFERENCE and TRACKING_NUMBERS singletons, and one property
 * for each child field of the ship-from, shipping and billing address descriptions. The shared
 * fieldDescriptionToScriptingProperty function is what turns those address children into
 * properties through fromFieldDescription.
 */
package com.selsavio.orders.scripting;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorEditableProperty extends ScriptingProperty {

  /**
   * A Guava Function adapter, so that FluentIterable.transform can map field descriptions through
   * the inherited fromFieldDescription.
   */
  public static final Function<FieldDescription, ScriptingProperty> fieldDescriptionToScriptingProperty =
      new Function<FieldDescription, ScriptingProperty>() {

        @Override
        public ScriptingProperty apply(@NotNull FieldDescription fieldDescription) {
          return fromFieldDescription(fieldDescription);
        }
      };

  protected  <R, T> PredicateEditorEditableProperty(@NotNull String name,
                                                 @NotNull String description,
                                                 @Nullable ValueSetter<?, ?> propertySetter,
                                                 @Nullable ValueGetter<?, ?> propertyGetter) {
    super(name, description, String.class, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Starts with the single-field properties. The address groups are added afterwards, because
    // they come back as separate sets.
    HashSet<ScriptingProperty> s = Sets.newHashSet(fromFieldDescription(OrderFieldDescriptions.primaryId),
                                                   REFERENCE.instance(),
                                                   fromFieldDescription(OrderFieldDescriptions.messageField),
                                                   fromFieldDescription(OrderFieldDescriptions.customTermsAndConditionsField),
                                                   fromFieldDescription(OrderFieldDescriptions.sourceField),
                                                   TRACKING_NUMBERS.instance());
    // Adding all three address sets merges them in. Any properties that compare equal are kept
    // once.
    s.addAll(shipFrom());
    s.addAll(shipTo());
    s.addAll(billTo());
    return s;
  }

  public static Set<ScriptingProperty> shipFrom() {
    // Each child of the ship-from address description becomes one property. toSet returns an
    // immutable set that keeps the children's order and drops duplicates.
    return FluentIterable.from(Arrays.asList(OrderFieldDescriptions.fromAddressFieldDescription.getChildren()))
            .transform(fieldDescriptionToScriptingProperty).toSet();
  }

  public static Set<ScriptingProperty> shipTo() {
    // Same mapping as shipFrom, applied to the children of the shipping address description.
    return FluentIterable.from(Arrays.asList(OrderFieldDescriptions.shippingAddressFieldDescription.getChildren()))
            .transform(fieldDescriptionToScriptingProperty).toSet();
  }

  public static Set<ScriptingProperty> billTo() {
    // Same mapping as shipFrom, applied to the children of the billing address description.
    return FluentIterable.from(Arrays.asList(OrderFieldDescriptions.billingAddressFieldDescription.getChildren()))
            .transform(fieldDescriptionToScriptingProperty).toSet();
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    builder.addRowTemplate(this);
  }
}
