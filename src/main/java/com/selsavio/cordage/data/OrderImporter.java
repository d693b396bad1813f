/*
 * Base for order importers. startImport resets the error flag and the order count, and callers
 * then pull orders through nextOrder until it returns null. nextOrder reads raw orders from the
 * subclass's _nextOrder and skips those the optional criteria reject. cancel sets a flag that
 * makes the next pull return null once, and the flag then clears itself.
 */
package com.selsavio.cordage.data;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.criteria.Criteria;

import org.jetbrains.annotations.Nullable;

public abstract class OrderImporter {
  protected Criteria criteria;
  protected boolean isCancelling = false;
  protected boolean hasErrors;
  public int orderCount;

  public void setCriteria(Criteria criteria) {
    this.criteria = criteria;
  }

  public int getTotalWork() {
    return -1;
  }

  public abstract String getName();

  public boolean startImport(@Nullable OrderImporterSource orderImporterSource, boolean automatic) {
    hasErrors = false;
    orderCount = 0;
    return true;
  }

  public boolean startImport(boolean automatic) {
    return startImport(null,automatic);
  }

  @Nullable
  public final Order nextOrder() {
    Order o;
    // The cancel flag is only checked after a raw order has been read, so cancelling once the
    // source is empty has no effect until the next import.
    while ((o = _nextOrder()) != null) {
      if (isCancelling) {
        isCancelling = false;
        return null;
      } else {
        if (criteria == null || criteria.matches(o)) {
          return o;
        }
        Thread.yield();
      }
    }
    return null;
  }

  @Nullable
  protected abstract Order _nextOrder();

  public abstract boolean resetImport();

  public void dispose() {
  }

  public void cancel() {
    isCancelling = true;
  }

  public boolean hasErrors() {
    return hasErrors;
  }
}
