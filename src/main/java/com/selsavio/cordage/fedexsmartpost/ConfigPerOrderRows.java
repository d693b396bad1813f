/*
 * Supplies the per-order inspector rows for SmartPost, which is a single read-only row that shows
 * the order's manifest ID.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.util.inspector.OrderInspectorRow;

import org.jetbrains.annotations.NotNull;

public class ConfigPerOrderRows {

  public static class OrderInspectorManifestIDRow extends OrderInspectorRow {
    @Override
    @NotNull
    public String getName() {
      return "SmartPost Manifest ID";
    }

    @Override
    public Object getValue() {
      // Wraps the order to read its manifest ID, and shows the placeholder text when no ID has
      // been set.
      return new SmartPostOrder(getOrder()).getManifestId().toString("<not submitted to SmartPost>");
    }

    @Override
    public Class getValueClass() {
      return String.class;
    }

    @Override
    public boolean isEditableSpecific() {
      return false;
    }
  }

  public static OrderInspectorRow[] getRows() {
    return new OrderInspectorRow[] {new OrderInspectorManifestIDRow()};
  }
}
