package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.util.dbtypes.DBString;

/**
 * Common tasks for managing SmartPost orders.
 */
public class FedExSmartpostOrdersManager {

  /**
   * Finds shipped SmartPost orders that have not been submitted in a manifest.
   * 
   * @return an array of order IDs; currently always empty.
   */
  public long[] findShippedNotSubmittedSmartPostOrders() {
    // Returns a new empty array, never null, so callers can iterate without a null check.
    return new long[0];
  }

  /**
   * Assigns a manifest ID to the given orders. Currently does nothing.
   * 
   * @param shippedNotSubmitted the orders covered by the manifest
   * @param manifestIdNumber    the manifest ID
   */
  public void setManifestIdForOrders(
      Long[] shippedNotSubmitted,
      DBString manifestIdNumber) {
  }
}
