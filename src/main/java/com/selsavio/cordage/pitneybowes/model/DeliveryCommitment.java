/*
 * Holds a delivery estimate entirely as strings: minimum and maximum day counts, an estimated
 * date-time, a guarantee and extra details.
 */
package com.selsavio.cordage.pitneybowes.model;

import org.jetbrains.annotations.Nullable;

public class DeliveryCommitment {

    @Nullable public String minEstimatedNumberOfDays;
    @Nullable public String maxEstimatedNumberOfDays;
    @Nullable public String estimatedDeliveryDateTime;
    @Nullable public String guarantee;
    @Nullable public String additionalDetails;

}
