/*
 * Holds one error entry reported by Pitney Bowes. The code and message are fixed at construction,
 * and the three optional details are filled in afterwards through setters, as the parsers in
 * PitneyBowesException do.
 */
package com.selsavio.cordage.pitneybowes;

import com.google.common.base.MoreObjects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PitneyBowesError {

    /**
     * PitneyBowesException uses "-1" here when the body could not be parsed into structured
     * errors.
     */
    @NotNull
    private String errorCode;
    @NotNull
    private String message;
    @Nullable
    private String parameter;
    /**
     * PitneyBowesErrorsMap appends this on a new line after the user-facing message.
     */
    @Nullable
    private String additionalInfo;
    @Nullable
    private String moreInfo;

    public PitneyBowesError(@NotNull String errorCode, @NotNull String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @NotNull
    public String getErrorCode() {
        return errorCode;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getParameter() {
        return parameter;
    }

    public void setParameter(@Nullable String parameter) {
        this.parameter = parameter;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(@Nullable String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    @Nullable
    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(@Nullable String moreInfo) {
        this.moreInfo = moreInfo;
    }

    @NotNull
    @Override
    public String toString() {
        // omitNullValues drops unset optional fields, so an error with only a code and message
        // prints as PitneyBowesError{errorCode=..., message=...}.
        return MoreObjects.toStringHelper(this)
                      .add("errorCode", errorCode)
                      .add("message", message)
                      .add("parameter", parameter)
                      .add("additionalInfo", additionalInfo)
                      .add("moreInfo", moreInfo)
                      .omitNullValues()
                      .toString();
    }
}
