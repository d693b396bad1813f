/*
 * Bundles a parcel's weight and dimensions; either part may be null.
 */
package com.selsavio.cordage.pitneybowes.model;

import org.jetbrains.annotations.Nullable;

public class Parcel {

    @Nullable public ParcelWeight weight;
    @Nullable public ParcelDimension dimension;

}
