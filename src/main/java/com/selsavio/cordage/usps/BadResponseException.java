/*
 * Checked exception that carries only a message string to its callers.
 */
package com.selsavio.cordage.usps;

public class BadResponseException extends Exception {
  public BadResponseException(String msg) {
    super(msg);
  }
}
