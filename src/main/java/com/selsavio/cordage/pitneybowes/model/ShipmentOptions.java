/*
 * Name/value shipment option built on Parameter, created empty for field assignment or from a
 * ShipmentOption, whose toString() becomes the name.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.ShipmentOption;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShipmentOptions extends Parameter {

    public ShipmentOptions() {
    }

    public ShipmentOptions(@NotNull ShipmentOption option, @Nullable String value) {
        super(option.toString(), value);
    }
}
