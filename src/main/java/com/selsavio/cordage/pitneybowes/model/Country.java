/*
 * Pairs a country code with its display name; both may be null.
 */
package com.selsavio.cordage.pitneybowes.model;

import org.jetbrains.annotations.Nullable;

public class Country {

    @Nullable public String countryCode;
    @Nullable public String countryName;

}
