/*
 * The six reasons for export, ending with OTHER.
 */
package com.selsavio.cordage.pitneybowes.types;

public enum ReasonForExport {
    GIFT,
    COMMERCIAL_SAMPLE,
    MERCHANDISE,
    DOCUMENTS,
    RETURNED_GOODS,
    OTHER
}
