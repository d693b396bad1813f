/*
 * Checked exception carrying only a reason message.
 */
package com.selsavio.cordage.orders;

public class AccessException extends Exception {

  public AccessException(final String reason) {
    super(reason);
  }

}
