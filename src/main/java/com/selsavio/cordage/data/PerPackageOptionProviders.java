/*
 * Keeps one process-wide registry of per-package option providers and merges their inspector rows
 * for a box. add and remove are synchronized on the instance. allInspectorBoxRowsFor walks a copy
 * taken from getAllProviders and concatenates each provider's rows in registration order.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.inspector.OrderInspectorBoxRow;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PerPackageOptionProviders {
  @NotNull
  private ArrayList<PerPackageOptionsProvider> list = new ArrayList<PerPackageOptionsProvider>();
  private static PerPackageOptionProviders instance;

  private PerPackageOptionProviders() {
  }

  public static PerPackageOptionProviders getInstance() {
    if (instance == null) {
      instance = new PerPackageOptionProviders();
    }
    return instance;
  }

  public synchronized void add(PerPackageOptionsProvider interested) {
    list.add(interested);
  }

  public synchronized void remove(PerPackageOptionsProvider interested) {
    list.remove(interested);
  }

  @NotNull
  public List<PerPackageOptionsProvider> getAllProviders() {
    // Returns a copy, so callers can change the list without touching the registry.
    return new ArrayList<PerPackageOptionsProvider>(list);
  }

  @NotNull
  public List<OrderInspectorBoxRow> allInspectorBoxRowsFor(OrderBox o) {
    ArrayList<OrderInspectorBoxRow> rows = new ArrayList<OrderInspectorBoxRow>();
    for (PerPackageOptionsProvider provider:getAllProviders()) {
      rows.addAll(provider.getPerPackageOptionsFor(o));
    }
    return rows;
  }
}
