/*
 * Boolean scripting properties, typed as DBBoolean, that add an ordinary row template to the
 * predicate editor. all() builds one property per order flag field description (gift, to ship, on
 * hold, shipped, archived) through fromFieldDescription. The protected constructor takes generic
 * value setters and getters. The package-private overload accepts order-specific ones and forwards
 * them after widening their static types.
 */
package com.selsavio.orders.scripting;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.OrderFieldDescriptions;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;
import com.selsavio.orders.ValueGetter;
import com.selsavio.orders.ValueSetter;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PredicateEditorBooleanProperty extends ScriptingProperty {

  protected  <R, T> PredicateEditorBooleanProperty(@NotNull String name,
                                                   @NotNull String description,
                                                   @Nullable ValueSetter<?, ?> propertySetter,
                                                   @Nullable ValueGetter<?, ?> propertyGetter) {
    // Unlike the other predicate editor property classes, this one passes an extra true argument
    // to the ScriptingProperty constructor alongside the DBBoolean type.
    super(name, description, DBBoolean.class, true, propertySetter, propertyGetter);
  }

  <R, T> PredicateEditorBooleanProperty(@NotNull String name,
                                                   @NotNull String description,
                                                   @Nullable OrderSetter<R> propertySetter,
                                                   @Nullable OrderGetter<T> propertyGetter) {
    // The casts give the arguments the static types ValueSetter and ValueGetter, so the call goes
    // to the protected constructor and not back into this overload.
    this(name, description, (ValueSetter<?, ?>) propertySetter, (ValueGetter<?, ?>) propertyGetter);
  }


  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns a fresh mutable HashSet on each call. Any properties that are equal collapse into
    // one entry, and iteration order is not guaranteed.
    return Sets.newHashSet(fromFieldDescription(OrderFieldDescriptions.getGiftFieldDescription()),
                           fromFieldDescription(OrderFieldDescriptions.toShipField),
                           fromFieldDescription(OrderFieldDescriptions.onHoldField),
                           fromFieldDescription(OrderFieldDescriptions.shippedField),
                           fromFieldDescription(OrderFieldDescriptions.archivedField));
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    // Uses the standard editable row template, which the read-only property type does not.
    builder.addRowTemplate(this);
  }
}
