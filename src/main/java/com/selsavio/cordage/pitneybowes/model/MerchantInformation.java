/*
 * Holds account and registration details of a merchant, mapped to and from JSON through Gson.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.google.gson.annotations.SerializedName;
import com.selsavio.cordage.util.dbtypes.DBDate;

import org.jetbrains.annotations.Nullable;

public class MerchantInformation {

    /**
     * Gson maps this field to the JSON key postalReportingNumber, so the Java name and the wire
     * name differ; the same holds for accountNumber and emailId.
     */
    @Nullable
    @SerializedName("postalReportingNumber")
    public String merchantId;

    @Nullable
    @SerializedName("paymentAccountNumber")
    public String accountNumber;

    @Nullable
    public String subscriptionAccount;

    @Nullable
    public String enterpriseAccount;

    @Nullable
    public String merchantStatus;

    @Nullable
    public String merchantStatusReason;

    @Nullable
    public DBDate registeredDate;

    @Nullable
    public String fullName;

    @Nullable
    @SerializedName("email")
    public String emailId;

}
