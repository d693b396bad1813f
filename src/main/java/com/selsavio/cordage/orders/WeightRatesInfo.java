/*
 * Pairs a non-null effective weight with a flag marking whether that weight is an override; both
 * come from the constructor and are exposed through getters.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.util.dbtypes.DBWeight;

import org.jetbrains.annotations.NotNull;

public class WeightRatesInfo {
    @NotNull
    private DBWeight weight;
    private boolean isOverride;

    /**
     * Nothing here checks the flag against the weight.
     */
    public WeightRatesInfo(@NotNull DBWeight effectiveWeight, boolean isOverride) {
        this.weight = effectiveWeight;
        this.isOverride = isOverride;
    }

    @NotNull
    public DBWeight getWeight() {
        return weight;
    }

    public boolean isOverride() {
        return isOverride;
    }
}
