/*
 * Document kinds handled here: a shipping label or a manifest.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum DocumentType {
    SHIPPING_LABEL,
    MANIFEST
}
