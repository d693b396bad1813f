/*
 * Describes one declared customs line: a description, a quantity, a per-unit price and a per-unit
 * weight that reuses ParcelWeight, plus tariff and origin codes.
 */
package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class CustomsItem {

    @Nullable public String description;
    @Nullable public Integer quantity;
    @Nullable public BigDecimal unitPrice;
    @Nullable public ParcelWeight unitWeight;
    @Nullable public String hSTariffCode;
    @Nullable public String originCountryCode;

}
