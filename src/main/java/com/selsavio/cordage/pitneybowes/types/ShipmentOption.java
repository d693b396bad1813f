/*
 * Shipment option names only; no values or behaviour are attached to them.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum ShipmentOption {
    HIDE_TOTAL_CARRIER_CHARGE,
    MINIMAL_ADDRESS_VALIDATION,
    SHIPPER_ID,
    NON_DELIVERY_OPTION,
    PRINT_CUSTOM_MESSAGE_1,
    PRINT_CUSTOM_MESSAGE_2,
    ADD_TO_MANIFEST,
    FUTURE_SHIPMENT_DATE
}
