/*
 * Checked exception whose message names the unreachable target and asks the user to retry.
 */
package com.selsavio.cordage.util;

public class InternetConnectionException extends Exception {

    public InternetConnectionException(String cantConnectoToWhat, Exception cause) {
        super(String.format("Unable to connect to %s. Check your internet connection and try again.", cantConnectoToWhat), cause);
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name, so callers can display it.
        return getMessage();
    }
}
