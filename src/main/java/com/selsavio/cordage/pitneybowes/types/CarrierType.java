/*
 * Carrier enum; Gson reads either USPS or usps as USPS and writes USPS.
 */
package com.selsavio.cordage.pitneybowes.types;

import com.google.gson.annotations.SerializedName;

public enum CarrierType {
    @SerializedName(value = "USPS", alternate = {"usps"})
    USPS
}
