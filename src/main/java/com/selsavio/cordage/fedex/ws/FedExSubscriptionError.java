/*
 * Checked exception for a refused FedEx subscription, built from either a cause or a message.
 */
package com.selsavio.cordage.fedex.ws;

/**
 * FedEx refused the account's subscription.
 */
public class FedExSubscriptionError extends Exception {

  public FedExSubscriptionError(Throwable cause) {
    super(cause);
  }

  public FedExSubscriptionError(String message) {
    super(message);
  }
}
