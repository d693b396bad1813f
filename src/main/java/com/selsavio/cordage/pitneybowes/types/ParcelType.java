/*
 * Maps each parcel type to a fixed list of the ServiceCode values it allows. isSupportedBy answers
 * by membership in that list, so a service missing from it returns false; for example, FRB with EM
 * returns false, while FRE with EM returns true. getServiceCodes exposes the same immutable list.
 */
package com.selsavio.cordage.pitneybowes.types;

import com.google.common.collect.ImmutableList;

import org.jetbrains.annotations.NotNull;

public enum ParcelType {

    FRB(ImmutableList.of(
            ServiceCode.PM,
            ServiceCode.PMI
    )),

    FRE(ImmutableList.of(
            ServiceCode.PM,
            ServiceCode.EM,
            ServiceCode.PMI,
            ServiceCode.EMI
    )),

    LGENV(ImmutableList.of(
            ServiceCode.FCM,
            ServiceCode.PM,
            ServiceCode.EM,
            ServiceCode.MEDIA,
            ServiceCode.FCMI
    )),

    LFRB(ImmutableList.of(
            ServiceCode.PM,
            ServiceCode.PMI
    )),

    LGLFRENV(ImmutableList.of(
            ServiceCode.PM,
            ServiceCode.EM,
            ServiceCode.PMI,
            ServiceCode.EMI
    )),

    LTR(ImmutableList.of(
            ServiceCode.FCMI
    )),

    MLFRB(ImmutableList.of(
            ServiceCode.PM
    )),

    /**
     * PKG allows the most services, ten, and is the only parcel type listing LIB or FCPIS.
     */
    PKG(ImmutableList.of(
            ServiceCode.FCM,
            ServiceCode.PM,
            ServiceCode.EM,
            ServiceCode.STDPOST,
            ServiceCode.PRCLSEL,
            ServiceCode.MEDIA,
            ServiceCode.LIB,
            ServiceCode.FCPIS,
            ServiceCode.PMI,
            ServiceCode.EMI
    )),

    VLP(ImmutableList.of(
            ServiceCode.STDPOST
    )),

    PFRENV(ImmutableList.of(
            ServiceCode.PM,
            ServiceCode.EM,
            ServiceCode.PMI,
            ServiceCode.EMI
    )),

    RBA(ImmutableList.of(
            ServiceCode.PM
    )),

    RBB(ImmutableList.of(
            ServiceCode.PM
    )),

    SFRB(ImmutableList.of(
            ServiceCode.PM
    )),

    /**
     * LP lists its codes in a different order from the other constants; isSupportedBy only tests
     * membership, so the order has no effect.
     */
    LP(ImmutableList.of(
            ServiceCode.PRCLSEL,
            ServiceCode.FCM,
            ServiceCode.EM
    ));

    private final ImmutableList<ServiceCode> services;

    ParcelType(@NotNull ImmutableList<ServiceCode> services) {
        this.services = services;
    }

    @NotNull
    public ImmutableList<ServiceCode> getServiceCodes() {
        return services;
    }

    public boolean isSupportedBy(@NotNull ServiceCode serviceCode) {
        return services.contains(serviceCode);
    }
}
