package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.util.dbtypes.DBString;

/**
 * Supplies the per-customer SmartPost, FedEx and USPS account identifiers, each as a DBString.
 */
public interface CustomerContext {
  /** Returns the SmartPost assigned customer id number. */
  public DBString getSmartPostCustomerId();

  /** Returns the FedEx customer number. */
  public DBString getFedExCustomerNumber();

  /** Returns the SmartPost mailbox identifier. */
  public DBString getSmartPostMailboxId();

  /** Returns the SmartPost distribution center location code. */
  public DBString getDistributionCenter();

  /** Returns the SmartPost hub identifier. */
  public DBString getHubIdentifier();

  /** Returns the USPS mailer ID. */
  public DBString getUspsMailerId();
}
