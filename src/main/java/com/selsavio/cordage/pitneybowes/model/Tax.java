package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

/**
 * Information about the tax charged
 */
public class Tax {

    /**
     * Tax Code
     */
    @Nullable
    public String name;

    /**
     * Amount for this tax
     */
    @Nullable
    public BigDecimal taxAmount;

    /**
     * Rate for this tax
     */
    @Nullable
    public BigDecimal taxRate;

    /**
     * Tax Code Description
     */
    @Nullable
    public String displayName;
}
