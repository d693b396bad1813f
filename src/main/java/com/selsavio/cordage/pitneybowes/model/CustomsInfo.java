/*
 * Carries the shipment-level customs declaration: reference numbers, insurance, declared values
 * with a currency code, and a reason for export.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.ReasonForExport;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomsInfo {
    @Nullable public String invoiceNumber;
    @Nullable public String importerCustomsReference;
    @Nullable public String fromCustomsReference;
    @Nullable public String EELPFC;
    @Nullable public String insuredNumber;
    @Nullable public String comments;
    @Nullable public BigDecimal sdrValue;
    @NotNull public ReasonForExport reasonForExport;
    @Nullable public String reasonForExportExplanation;
    /**
     * Amounts use BigDecimal, so decimal values are kept exactly without binary floating-point
     * rounding.
     */
    @Nullable public BigDecimal insuredAmount;
    @Nullable public BigDecimal customsDeclaredValue;
    @Nullable public String currencyCode;
    @Nullable public String licenseNumber;
    @Nullable public String certificateNumber;

}
