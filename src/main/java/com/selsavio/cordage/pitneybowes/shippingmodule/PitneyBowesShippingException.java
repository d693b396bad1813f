/*
 * Checked, message-only exception thrown when a shipment response has no label page.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesShippingException extends Exception {
    public PitneyBowesShippingException(@NotNull String message) {
        super(message);
    }
}
