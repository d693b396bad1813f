/*
 * Holds one quoted rate: carrier, parcel type and service code, which are marked non-null, plus
 * charges, taxes, surcharges, discounts, special services and a delivery commitment. Every amount
 * is an exact BigDecimal, and each list field may be null rather than empty.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.CarrierType;
import com.selsavio.cordage.pitneybowes.types.ParcelType;
import com.selsavio.cordage.pitneybowes.types.ServiceCode;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Rate {

    @NotNull public CarrierType carrier;
    @NotNull public ParcelType parcelType;
    @Nullable public ArrayList<SpecialService> specialServices;
    @NotNull public ServiceCode serviceId;
    @Nullable public String inductionPostalCode;
    /**
     * Reuses ParcelWeight, so this weight carries its own unit string.
     */
    @Nullable public ParcelWeight dimensionalWeight;
    @Nullable public BigDecimal totalCarrierCharge;
    @Nullable public BigDecimal totalTaxAmount;
    @Nullable public BigDecimal baseCharge;
    @Nullable public BigDecimal alternateBaseCharge;
    @Nullable public BigDecimal alternateTotalCharge;
    @Nullable public ArrayList<Tax> baseChargeTaxes;
    @Nullable public ArrayList<Surcharge> surcharges;
    @Nullable public ArrayList<Discount> discounts;
    @Nullable public DeliveryCommitment deliveryCommitment;
    @Nullable public String currencyCode;
    @Nullable public String destinationZone;

}
