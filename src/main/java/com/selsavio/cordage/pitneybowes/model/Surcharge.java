package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

/**
 * One named fee in a rate; both fields may be null.
 */
public class Surcharge {

    /**
     * Name of the fee being charged
     */
    @Nullable
    public String name;

    /**
     * Amount charged for the fee
     */
    @Nullable
    public BigDecimal fee;
}
