/*
 * Factory that ignores the shipper it is given and returns a new EndiciaCoreInspectorManager,
 * whose option lists are empty.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.ShipperInspectorManager;

import org.jetbrains.annotations.NotNull;

public class EndiciaInspectorManagerFactory {

    @NotNull
    public ShipperInspectorManager makeShipperInspectorManager(@NotNull EndiciaShipper endiciaShipper) {
        return new EndiciaCoreInspectorManager();
    }
}
