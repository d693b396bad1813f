/*
 * Three address states after validation: changed, validated unchanged, or unchanged.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum AddressStatus {
    VALIDATED_CHANGED,
    VALIDATED_AND_NOT_CHANGED,
    NOT_CHANGED
}
