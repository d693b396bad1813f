/*
 * Finds and marks the SmartPost orders of a CoreOrderBuffer that still wait for a manifest. The
 * find method scans every order id and keeps orders that have shipped, whose effective ship-via
 * equals FEDEX_SMARTPOST ignoring case, and whose manifest id is empty. The set method then writes
 * a manifest id on the given ids, so those orders no longer match the next scan.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The SmartPost orders of an order store: the shipped ones without a manifest id have not been submitted yet.
 */
public class OrderBufferSmartpostOrdersManager extends FedExSmartpostOrdersManager {
  @NotNull
  private final CoreOrderBuffer orders;

  public OrderBufferSmartpostOrdersManager(@NotNull CoreOrderBuffer orders) {
    this.orders = orders;
  }

  @Override
  public long[] findShippedNotSubmittedSmartPostOrders() {
    List<Long> found = new ArrayList<Long>();
    // getOrderIds is called with null, and ids for which getOrderByPK returns null are skipped by
    // the check below.
    for (long id : orders.getOrderIds(null)) {
      Order o = orders.getOrderByPK(id);
      if (o != null && o.hasShipped()
          && CoreOrderService.getEffectiveShipVia(o).toString("").equalsIgnoreCase(FedExSmartPostShipModule.FEDEX_SMARTPOST)
          && new SmartPostOrder(o).getManifestId().isEmpty()) {
        found.add(id);
      }
    }
    long[] ids = new long[found.size()];
    for (int i = 0; i < ids.length; i++) {
      ids[i] = found.get(i);
    }
    return ids;
  }

  @Override
  public void setManifestIdForOrders(Long[] shippedNotSubmitted, DBString manifestIdNumber) {
    for (Long id : shippedNotSubmitted) {
      // Each order is locked while its manifest id is written; the finally releases the lock even
      // when the write throws.
      Order o = orders.getAndLockOrderByPk(id);
      try {
        new SmartPostOrder(o).setManifestId(manifestIdNumber);
      } finally {
        orders.releaseOrderLock(o);
      }
    }
  }
}
