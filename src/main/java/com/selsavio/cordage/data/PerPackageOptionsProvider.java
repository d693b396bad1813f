/*
 * Lets a component contribute inspector rows for a given order box; PerPackageOptionProviders
 * gathers these rows from every registered provider.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import java.util.List;

public interface PerPackageOptionsProvider {
  public List<OrderInspectorBoxRow> getPerPackageOptionsFor(OrderBox orderBox);
}
