/*
 * Returns a new CoreUspsWarningForPostageShipments on each call; USPSUpdateThread requests one per
 * order.
 */
package com.selsavio.cordage.usps;

import org.jetbrains.annotations.NotNull;

public class UspsWarningForPostageShipmentsFactory {
    @NotNull
    public CoreUspsWarningForPostageShipments makeUspsWarningForPostageShipments() {
        return new CoreUspsWarningForPostageShipments();
    }
}
