/*
 * Failure raised when voiding with Pitney Bowes; the message is passed unchanged to VoidException.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.voiding.VoidException;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesVoidException
    extends VoidException {
    public PitneyBowesVoidException(@NotNull String message) {
        super(message);
    }
}
