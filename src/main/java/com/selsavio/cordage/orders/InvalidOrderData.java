/*
 * Unchecked Error with a message, so it need not be declared or caught.
 */
package com.selsavio.cordage.orders;

public class InvalidOrderData extends Error {

  public InvalidOrderData(final String msg) {
    super(msg);
  }

}
