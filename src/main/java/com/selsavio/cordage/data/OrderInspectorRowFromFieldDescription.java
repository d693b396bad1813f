/*
 * Adapts a field description into an order-level inspector row. Every query, setValue and the
 * child list are forwarded to an InspectorRowBaseFromFieldDescription built around the description
 * and this row.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.util.inspector.InspectorRowProvider;
import com.selsavio.cordage.util.inspector.InspectorRowStatus;
import com.selsavio.cordage.util.inspector.OrderInspectorRow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderInspectorRowFromFieldDescription extends OrderInspectorRow {
  private InspectorRowBaseFromFieldDescription delegate;

  public OrderInspectorRowFromFieldDescription(FieldDescription description) {
    // The delegate is handed this row so it can refer back to it; the description itself is not
    // kept here.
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
  @Nullable
  public Object getValue() {
    // Returns the delegate's editor value, which can differ from getDisplayValue below; both are
    // marked as possibly null.
    return delegate.getEditorValue();
  }

  @Override
  @Nullable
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
    // Unlike the box variant, children come straight from the delegate instead of being built and
    // wired here.
    return delegate.getChildren();
  }

  @Override
  public boolean hasChildren() {
    return delegate.hasChildren();
  }
}
