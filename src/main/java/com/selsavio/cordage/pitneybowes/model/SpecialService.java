/*
 * One special service on a rate: a required service code, optional named input parameters and an
 * optional fee. addInputParameter creates the parameter list on first use, so callers need not
 * allocate it.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.SpecialServiceCode;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpecialService {

    @NotNull
    public SpecialServiceCode specialServiceId;
    @Nullable
    public ArrayList<Parameter> inputParameters;
    @Nullable
    public BigDecimal fee;

    public void addInputParameter(@NotNull String name, @Nullable String value) {
        if (this.inputParameters == null) {
            this.inputParameters = new ArrayList<>();
        }
        this.inputParameters.add(new Parameter(name, value));
    }
}
