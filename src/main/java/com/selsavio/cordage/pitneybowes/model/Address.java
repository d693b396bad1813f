/*
 * Holds one postal address as public mutable fields with a status value; AddressFactory builds it
 * from an order address and converts it back.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.AddressStatus;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Address {

    @Nullable public String company;
    @Nullable public String countryCode;
    /**
     * Street lines in order; AddressFactory reads only the first two back into an order address.
     */
    @Nullable public ArrayList<String> addressLines;
    @Nullable public String stateProvince;
    @Nullable public String cityTown;
    @Nullable public String postalCode;
    @Nullable public String name;
    @Nullable public String email;
    @Nullable public String phone;
    public Boolean residential;
    @NotNull public AddressStatus status;

}
