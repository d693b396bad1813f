/*
 * Groups customs header data with its list of declared items; either may be null.
 */
package com.selsavio.cordage.pitneybowes.model;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class Customs {

    @Nullable public CustomsInfo customsInfo;
    @Nullable public ArrayList<CustomsItem> customsItems;

}
