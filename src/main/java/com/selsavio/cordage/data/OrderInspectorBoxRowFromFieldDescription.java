/*
 * Presents one field description as a row in a box-level order inspector. Name, value, editing and
 * status queries are forwarded to an InspectorRowBaseFromFieldDescription delegate that is built
 * around this row. Child listing is the only part handled here: it builds one box row per child
 * description and links each one to this row's order, box and parent.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.util.inspector.InspectorRowProvider;
import com.selsavio.cordage.util.inspector.InspectorRowStatus;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import org.jetbrains.annotations.NotNull;

public class OrderInspectorBoxRowFromFieldDescription extends OrderInspectorBoxRow {
  private InspectorRowBaseFromFieldDescription delegate;
  private FieldDescription description;

  public OrderInspectorBoxRowFromFieldDescription(FieldDescription description) {
    this.description = description;
    delegate = new InspectorRowBaseFromFieldDescription(description, this);
  }

  @Override
  public String getName() {
    return delegate.getName();
  }

  @Override
  public String getNature() {
    return delegate.getNature();
  }

  @Override
  public Object getValue() {
    return delegate.getEditorValue();
  }

  @Override
  public Object getDisplayValue() {
    return delegate.getDisplayValue();
  }

  @Override
  public boolean hasEffectiveValue() {
    return delegate.hasEffectiveValue();
  }

  @Override
  public Class getValueClass() {
    return delegate.getValueClass();
  }

  @Override
  public boolean isSet() {
    return delegate.isSet();
  }

  @Override
  public void setValue(Object value) {
    delegate.setValue(value);
  }

  @Override
  public String getToolTip() {
    return delegate.getToolTip();
  }

  @Override
  public String[] getDropDownChoices() {
    return delegate.getDropDownChoices();
  }

  @Override
  public boolean isReadOnlyDropDown() {
    return delegate.isReadOnlyDropDown();
  }

  @Override
  public boolean isEditableSpecific() {
    return delegate.isEditableSpecific();
  }

  @Override
  @NotNull
  public InspectorRowStatus getValueStatus() {
    return delegate.getValueStatus();
  }

  @Override
  @NotNull
  public InspectorRowProvider[] getChildren() {
    // The rows line up index for index with the child descriptions, so an empty child array gives
    // an empty result; a fresh array is built on every call.
    OrderInspectorBoxRow rows[] = new OrderInspectorBoxRow[description.getChildren().length];
    for (int i = 0; i < description.getChildren().length; ++i) {
      rows[i] = boxRow(description.getChildren()[i]);
    }

    // Children are wired after they are built, so each reports the same order and box as this row
    // and can reach it as its parent.
    for (OrderInspectorBoxRow row : rows) {
      row.setOrder(getOrder());
      row.setOrderBox(getBox());
      row.setParent(this);
    }
    return rows;
  }

  @Override
  public boolean hasChildren() {
    return delegate.hasChildren();
  }
}
