/*
 * Editable string property for an order's reference, exposed through one shared instance that
 * PredicateEditorEditableProperty.all() includes. Writes wrap the value with DBString.of and store
 * it as reference1. Reads take CoreOrderService's effective reference and convert it to a String.
 */
package com.selsavio.orders.scripting;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderGetter;
import com.selsavio.orders.OrderSetter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class REFERENCE extends PredicateEditorEditableProperty {

  /**
   * Built at class load, so instance() returns the same object on every call.
   */
  private static REFERENCE instance = new REFERENCE();

  private REFERENCE() {
    super(REFERENCE.class.getSimpleName(),
          "Reference",
          new OrderSetter<String>() {

            @Override
            public void setValue(@NotNull Order order, @Nullable String value) {
              // The value is passed to DBString.of as is, including null.
              order.setReference1(DBString.of(value));
            }
          },
          new OrderGetter<String>() {

            @NotNull
            @Override
            public String getValue(@NotNull Order order) {
              // Reads the effective reference through CoreOrderService, not directly from the
              // reference1 field the setter writes.
              return CoreOrderService.getEffectiveReference1(order).toString();
            }
          });
  }

  public static synchronized ScriptingProperty instance() {
    return instance;
  }
}
