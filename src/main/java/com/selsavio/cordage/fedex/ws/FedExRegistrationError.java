/*
 * Checked exception for a refused FedEx registration, built from either a cause or a message.
 */
package com.selsavio.cordage.fedex.ws;

/**
 * FedEx refused the account's registration.
 */
public class FedExRegistrationError extends Exception {

  public FedExRegistrationError(Throwable cause) {
    super(cause);
  }

  public FedExRegistrationError(String message) {
    super(message);
  }
}
