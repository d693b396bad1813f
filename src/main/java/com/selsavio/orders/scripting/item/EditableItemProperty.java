/*
 * Defines nine editable text properties of an order item for scripting. Each setter wraps the
 * script string in DBString.of and writes one item field. Each getter returns a field's text
 * through toString(). Two getters, PART_NUMBER and CODE, read the same stored field that their
 * setter writes. PICK_LOCATION and DESCRIPTION read the item's own effective getters. The
 * remaining five read effective values from CoreOrderItemService, so the value read back may come
 * from a different source than the field just written.
 */
package com.selsavio.orders.scripting.item;

import com.google.common.collect.Sets;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.OrderItemGetter;
import com.selsavio.cordage.orders.OrderItemSetter;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.scripting.PredicateEditorEditableProperty;
import com.selsavio.orders.scripting.ScriptingProperty;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditableItemProperty extends PredicateEditorEditableProperty {

  /**
   * The setter and getter both use the part number field directly. A value written here is what
   * the getter reads back, as DBString text.
   */
  @NotNull
  public static ScriptingProperty PART_NUMBER = new EditableItemProperty(
      "PART_NUMBER",
      "Part Number",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setPartNumber(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return item.getPartNumber().toString();
        }
      }
  );

  /**
   * The script name CODE maps to the item id field. The setter calls setItemId and the getter
   * calls getItemId, so scripts see the item id under this name.
   */
  @NotNull
  public static ScriptingProperty CODE = new EditableItemProperty(
      "CODE",
      "Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setItemId(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return item.getItemId().toString();
        }
      }
  );

  /**
   * Writes the plain pick location field but reads getEffectivePickLocation. The two may not match
   * when an effective value comes from elsewhere.
   */
  @NotNull
  public static ScriptingProperty PICK_LOCATION = new EditableItemProperty(
      "PICK_LOCATION",
      "Pick Location",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setPickLocation(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return item.getEffectivePickLocation().toString();
        }
      }
  );

  /**
   * Like PICK_LOCATION, the setter writes the stored description while the getter returns
   * getEffectiveDescription.
   */
  @NotNull
  public static ScriptingProperty DESCRIPTION = new EditableItemProperty(
      "DESCRIPTION",
      "Description",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setDescription(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return item.getEffectiveDescription().toString();
        }
      }
  );

  /**
   * The getter asks CoreOrderItemService for the effective URL rather than reading the field set
   * by setUrl.
   */
  @NotNull
  public static ScriptingProperty URL = new EditableItemProperty(
      "URL",
      "URL",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setUrl(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveUrl(item).toString();
        }
      }
  );

  /**
   * Writes the item's own origin country code. Reads go through the service's effective lookup.
   */
  @NotNull
  public static ScriptingProperty ORIGIN_COUNTRY_CODE = new EditableItemProperty(
      "ORIGIN_COUNTRY_CODE",
      "Origin Country Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setOriginCountryCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveOriginCountryCode(item).toString();
        }
      }
  );

  /**
   * Same write-direct, read-effective pairing for the commodity code.
   */
  @NotNull
  public static ScriptingProperty COMMODITY_CODE = new EditableItemProperty(
      "COMMODITY_CODE",
      "Commodity Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setCommodityCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveCommodityCode(item).toString();
        }
      }
  );

  /**
   * Its setter writes setScheduleBCommodityCode, a separate field from COMMODITY_CODE. Changing
   * one does not affect the other.
   */
  @NotNull
  public static ScriptingProperty SCHEDULEB_COMMODITY_CODE = new EditableItemProperty(
      "SCHEDULEB_COMMODITY_CODE",
      "ScheduleB Commodity Code",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setScheduleBCommodityCode(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveScheduleBCommodityCode(item).toString();
        }
      }
  );

  /**
   * The condition is stored on the item and read back through
   * CoreOrderItemService.getEffectiveCondition.
   */
  @NotNull
  public static ScriptingProperty CONDITION = new EditableItemProperty(
      "CONDITION",
      "Condition",
      new OrderItemSetter<String>() {
        @Override
        public void setValue(@NotNull OrderItem item, @Nullable String value) {
          item.setCondition(DBString.of(value));
        }
      },
      new OrderItemGetter<String>() {
        @Override
        @Nullable
        public String getValue(@NotNull OrderItem item) {
          return CoreOrderItemService.getEffectiveCondition(item).toString();
        }
      }
  );

  <R, T> EditableItemProperty(@NotNull String name,
                              @NotNull String description,
                              @NotNull OrderItemSetter<R> propertySetter,
                              @NotNull OrderItemGetter<T> propertyGetter) {
    // Only passes the name, description and accessors to the shared base class. Each property's
    // behavior lives entirely in the two accessors given here.
    super(name, description, propertySetter, propertyGetter);
  }

  @NotNull
  public static Set<ScriptingProperty> all() {
    // Returns all nine properties in a new set on each call. A new property must be added here to
    // be listed.
    return Sets.newHashSet(
        PART_NUMBER,
        CODE,
        PICK_LOCATION,
        DESCRIPTION,
        URL,
        ORIGIN_COUNTRY_CODE,
        COMMODITY_CODE,
        SCHEDULEB_COMMODITY_CODE,
        CONDITION
    );
  }
}
