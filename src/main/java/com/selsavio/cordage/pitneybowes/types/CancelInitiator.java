/*
 * Names who starts a cancellation; SHIPPER is the only value.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum CancelInitiator {
    SHIPPER
}
