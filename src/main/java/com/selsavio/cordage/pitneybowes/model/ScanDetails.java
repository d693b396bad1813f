/*
 * Records one scan event: its date and time as database date and time-of-day types, its place as
 * city, state, postal code and country strings, and its scan type, description and package status.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.util.dbtypes.DBDate;
import com.selsavio.cordage.util.dbtypes.DBTimeOfDay;

import org.jetbrains.annotations.Nullable;

public class ScanDetails {

    @Nullable public DBDate eventDate;
    @Nullable public DBTimeOfDay eventTime;
    @Nullable public String eventCity;
    @Nullable public String eventStateorProvince;
    @Nullable public String postalCode;
    @Nullable public String Country;
    @Nullable public String scanType;
    @Nullable public String ScanDescription;
    @Nullable public String packageStatus;

}
