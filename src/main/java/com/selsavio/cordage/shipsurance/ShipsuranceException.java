/*
 * Checked exception for failed Shipsurance record or void operations, carrying a message, a cause,
 * or both.
 */
package com.selsavio.cordage.shipsurance;

public class ShipsuranceException extends Exception {
    public ShipsuranceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ShipsuranceException(String message) {
        super(message);
    }

    public ShipsuranceException(Throwable cause) {
        super(cause);
    }
}
