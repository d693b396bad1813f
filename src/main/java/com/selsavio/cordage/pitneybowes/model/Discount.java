/*
 * Names one discount and gives its amount as an exact BigDecimal; both may be null.
 */
package com.selsavio.cordage.pitneybowes.model;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

public class Discount {

    @Nullable public String name;
    @Nullable public BigDecimal discountedAmount;

}
