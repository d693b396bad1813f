/*
 * Static helpers that assemble a SpecialService from a code, a parameter list and an optional fee.
 * The two shorter overloads delegate to the three-argument one, always with a null fee.
 */
package com.selsavio.cordage.pitneybowes.model;

import com.selsavio.cordage.pitneybowes.types.SpecialServiceCode;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpecialServiceFactory {

    @NotNull
    public static SpecialService createSpecialService(@NotNull SpecialServiceCode code,
                                                      @NotNull ArrayList<Parameter> parameters,
                                                      @Nullable BigDecimal fee){
        SpecialService specialService = new SpecialService();
        specialService.specialServiceId = code;
        // The caller's list is stored as given, not copied.
        specialService.inputParameters = parameters;
        specialService.fee = fee;
        return specialService;
    }

    @NotNull
    public static SpecialService createSpecialService(@NotNull SpecialServiceCode code,
                                                       @NotNull ArrayList<Parameter> parameters) {
        return createSpecialService(code, parameters, null);
    }

    /**
     * Wraps a single value in a new list as one INPUT_VALUE parameter; ShipmentFactory passes "0"
     * here for flag-only services.
     */
    @NotNull
    public static SpecialService createSpecialService(@NotNull SpecialServiceCode code,
                                                      @NotNull String inputValue) {
        ArrayList<Parameter> params = new ArrayList<>();
        params.add(new Parameter(Parameter.ParameterType.INPUT_VALUE.name(), inputValue));
        return createSpecialService(code, params, null);
    }
}
