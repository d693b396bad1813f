/*
 * Defines four item code properties that the predicate editor shows as read-only rows. Each one
 * still has a setter that writes the raw code as a DBString. Each getter reads the effective code
 * through CoreOrderItemService. allAvailableValuesForReadyOnlyStringProperty supplies a fixed
 * choice list for each property, matched by object identity. addRowTemplateToPredicateEditor hands
 * the property to the builder's read-only row template.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.automation.ui.PredicateEditorBuilder;
import com.selsavio.cordage.orders.NaftaProducerInfoCode;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.PreferenceCriteriaCode;
import com.selsavio.orders.scripting.PredicateEditorReadOnlyProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReadOnlyItemProperty extends PredicateEditorReadOnlyProperty {

  @NotNull
  public static ScriptingProperty NETCOST_CODE = new ReadOnlyItemProperty(
      "NETCOST_CODE",
      "Netcost Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // Although the editor row is read-only, this setter writes the stored netcost code
          // field.
          item.setNetcostCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveNetcostCode(item).toString();
        }
      }
  );

  @NotNull
  public static ScriptingProperty PRODUCER_INFO = new ReadOnlyItemProperty(
      "PRODUCER_INFO",
      "Producer Info",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // Writes the raw producer info code. The getter below returns the effective code from
          // the service instead.
          item.setProducerInfoCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveProducerInfoCode(item).toString();
        }
      }
  );

  @NotNull
  public static ScriptingProperty PREFERENCE_CRITERIA_CODE = new ReadOnlyItemProperty(
      "PREFERENCE_CRITERIA_CODE",
      "Preference Criteria Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // Writes the stored preference criteria code. Reads go through
          // getEffectivePreferenceCriteriaCode.
          item.setPreferenceCriteriaCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectivePreferenceCriteriaCode(item).toString();
        }
      }
  );

  @NotNull
  public static ScriptingProperty EXPORT_TYPE_CODE = new ReadOnlyItemProperty(
      "EXPORT_TYPE_CODE",
      "Export Type Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          // Writes the stored export type code. The getter returns the service's effective value.
          item.setExportTypeCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveExportTypeCode(item).toString();
        }
      }
  );

  <R, T> ReadOnlyItemProperty(@NotNull String name,
                              @NotNull String description,
                              @NotNull OrderItemSetter<R> propertySetter,
                              @NotNull OrderItemGetter<T> propertyGetter) {
    super(name, description, propertySetter, propertyGetter);
  }

  /**
   * Compares with ==, so only the four static instances match. Any other property, even one with
   * the same name, reaches the exception. A null argument fails on property.name() with a
   * NullPointerException.
   */
  public static List<String> allAvailableValuesForReadyOnlyStringProperty(ScriptingProperty property) {
    if (property == NETCOST_CODE) {
      // A fixed two-element list from Arrays.asList, so callers cannot add to it.
      return Arrays.asList("NC", "NO");

    } else if (property == PRODUCER_INFO) {
      // The producer info choices come straight from NaftaProducerInfoCode.getNames().
      return NaftaProducerInfoCode.getNames();

    } else if (property == PREFERENCE_CRITERIA_CODE) {
      // Copies the text of each DBString in PreferenceCriteriaCode.domain into a new list, in the
      // domain's iteration order.
      List<String> domains = new ArrayList<>();
      for (DBString value: PreferenceCriteriaCode.domain) {
        domains.add(value.toString());
      }

      return domains;

    } else if (property == EXPORT_TYPE_CODE) {
      // Each choice combines the code and its label in one string, such as "D: Domestic". A caller
      // that needs only the code must split it on ": ".
      return Arrays.asList(
          "D: Domestic",
          "F: Foreign",
          "M: Foreign Military");

    } else {
      throw new UnsupportedOperationException(
          String.format("Available value getter not implemented for '%s'", property.name())
      );
    }
  }

  @Override
  public void addRowTemplateToPredicateEditor(@NotNull PredicateEditorBuilder builder) {
    // Double dispatch: the builder picks the read-only template by receiving this property. This
    // overrides whatever row the base class would add.
    builder.addReadOnlyRowTemplate(this);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns all four properties in a new set. These are also the only properties the choice-list
    // method accepts.
    return Sets.newHashSet(
        NETCOST_CODE,
        PRODUCER_INFO,
        PREFERENCE_CRITERIA_CODE,
        EXPORT_TYPE_CODE
    );
  }
}
