/*
 * Holds a parcel's length, width, height and irregular girth as BigDecimal, together with a
 * unit-of-measurement string.
 */
package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class ParcelDimension {

    @Nullable public BigDecimal length;
    @Nullable public BigDecimal width;
    @Nullable public BigDecimal height;
    @Nullable public String unitOfMeasurement;
    @Nullable public BigDecimal irregularParcelGirth;

}
