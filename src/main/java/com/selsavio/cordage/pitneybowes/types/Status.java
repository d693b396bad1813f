/*
 * Shipment status; INITIATED is the only value defined.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum Status {
    INITIATED
}
