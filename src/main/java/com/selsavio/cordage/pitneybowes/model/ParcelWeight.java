/*
 * Pairs a BigDecimal weight with its unit-of-measurement string; CustomsItem and Rate reuse it.
 */
package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class ParcelWeight {

    @Nullable public BigDecimal weight;
    @Nullable public String unitOfMeasurement;

}
