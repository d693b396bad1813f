/*
 * Maps each special service to the ServiceCode values it can be added to. Most constants carry a
 * Gson wire name through @SerializedName; RR, ERR, RRM, SH, COD and CODRD have none and use the
 * constant name. isSupportedBy tests membership in the fixed list. For example, CERT with EM
 * returns false, while INS with EMI returns true.
 */
package com.selsavio.cordage.pitneybowes.types;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

import static com.selsavio.cordage.pitneybowes.types.ServiceCode.*;

public enum SpecialServiceCode {
    /**
     * INS is the only special service listing FCMI, FCPIS, PMI or EMI, so it is the only one
     * supported by those codes.
     */
    @SerializedName(value = "Ins")
    INS(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB,
        FCMI,
        FCPIS,
        PMI,
        EMI
    )),

    RR(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "Sig")
    SIG(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    /**
     * CERT, REG, REG_INS, CERT_RD, REG_RD, REG_COD and REG_INS_RD all allow exactly FCM and PM.
     */
    @SerializedName(value = "Cert")
    CERT(ImmutableList.of(
        FCM,
        PM
    )),

    /**
     * DEL_CON, ERR, RRM and SIG_RD share the same six codes: the RR list without EM.
     */
    @SerializedName(value = "DelCon")
    DEL_CON(ImmutableList.of(
        FCM,
        PM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    ERR(ImmutableList.of(
        FCM,
        PM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    RRM(ImmutableList.of(
        FCM,
        PM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "Reg")
    REG(ImmutableList.of(
        FCM,
        PM
    )),

    @SerializedName(value = "RegIns")
    REG_INS(ImmutableList.of(
        FCM,
        PM
    )),

    SH(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "CertRD")
    CERT_RD(ImmutableList.of(
        FCM,
        PM
    )),

    COD(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    CODRD(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "InsRD")
    INS_RD(ImmutableList.of(
        FCM,
        PM,
        EM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "RegRD")
    REG_RD(ImmutableList.of(
        FCM,
        PM
    )),

    @SerializedName(value = "RegCOD")
    REG_COD(ImmutableList.of(
        FCM,
        PM
    )),

    @SerializedName(value = "SigRD")
    SIG_RD(ImmutableList.of(
        FCM,
        PM,
        MEDIA,
        PRCLSEL,
        STDPOST,
        LIB
    )),

    @SerializedName(value = "RegInsRD")
    REG_INS_RD(ImmutableList.of(
        FCM,
        PM
    )),

    /**
     * From HAZMAT on, wire names are lowercase or hyphenated, with Sunday capitalised; no
     * alternates are given, so Gson reads only these exact spellings.
     */
    @SerializedName(value = "hazmat")
    HAZMAT(ImmutableList.of(
        FCM,
        PM,
        EM,
        PRCLSEL,
        STDPOST
    )),

    @SerializedName(value = "liveanimal")
    LIVEANIMAL(ImmutableList.of(
        FCM,
        PM,
        EM,
        PRCLSEL,
        STDPOST
    )),

    @SerializedName(value = "liveanimal-poultry")
    LIVEANIMAL_POULTRY(ImmutableList.of(
        FCM,
        PM,
        EM,
        PRCLSEL,
        STDPOST
    )),

    /**
     * HOLIDAY, SUNDAY and SUNDAY_HOLIDAY each allow only EM.
     */
    @SerializedName(value = "holiday")
    HOLIDAY(ImmutableList.of(
        EM
    )),

    @SerializedName(value = "Sunday")
    SUNDAY(ImmutableList.of(
        EM
    )),

    @SerializedName(value = "Sunday-holiday")
    SUNDAY_HOLIDAY(ImmutableList.of(
        EM
    ));

    @NotNull private final ImmutableList<ServiceCode> services;

    SpecialServiceCode(@NotNull ImmutableList<ServiceCode> services) {
        this.services = services;
    }

    @NotNull
    public ImmutableList<ServiceCode> getServiceCodes() {
        return services;
    }

    /**
     * Membership test on the fixed list; the order of codes in the list has no effect.
     */
    public boolean isSupportedBy(@NotNull ServiceCode serviceCode) {
        return services.contains(serviceCode);
    }
}
