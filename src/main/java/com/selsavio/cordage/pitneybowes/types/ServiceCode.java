/*
 * Service codes that ParcelType and SpecialServiceCode list as allowed services.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum ServiceCode {
    FCM,
    PM,
    EM,
    STDPOST,
    PRCLSEL,
    MEDIA,
    LIB,
    FCMI,
    FCPIS,
    EMI,
    PMI
}
