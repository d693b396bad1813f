/*
 * Gathers everything about one shipment: rates, identifiers, sender, recipient and alternate
 * return addresses, the parcel, documents, customs and a list of options.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.ShipmentOption;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Shipment {

    @Nullable public ArrayList<Rate> rates;
    @Nullable public String shipmentId;
    @Nullable public Address fromAddress;
    @Nullable public Address toAddress;
    @Nullable public Address altReturnAddress;
    @Nullable public Parcel parcel;
    @Nullable public String parcelTrackingNumber;
    @Nullable public ArrayList<Document> documents;
    @Nullable public Customs customs;
    @Nullable public ArrayList<ShipmentOptions> shipmentOptions;

    /**
     * Creates the options list on first use, then appends a SHIPPER_ID option that carries
     * merchantId; calling it twice adds two entries instead of replacing the first.
     */
    public void setMerchantId(@NotNull final String merchantId) {
        if (shipmentOptions == null) {
            shipmentOptions = new ArrayList<>();
        }
        shipmentOptions.add(new ShipmentOptions(ShipmentOption.SHIPPER_ID, merchantId));
    }

}
