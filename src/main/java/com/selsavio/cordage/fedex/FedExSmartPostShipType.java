/*
 * Lists the FedEx SmartPost services as ShipType instances, each tied to an indicia type string,
 * with a lookup from that string back to the instance; every SmartPost service offers only
 * customer packaging.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.orders.ShipType;

import org.jetbrains.annotations.Nullable;

public class FedExSmartPostShipType extends ShipType {
    public static final FedExSmartPostShipType StandardMail = new FedExSmartPostShipType("Standard Mail", "PRESORTED_STANDARD");
    public static final FedExSmartPostShipType ParcelSelect = new FedExSmartPostShipType("Parcel Select", "PARCEL_SELECT");
    public static final FedExSmartPostShipType ParcelReturn = new FedExSmartPostShipType("Parcel Return", "PARCEL_RETURN");
    public static final FedExSmartPostShipType BoundPrintedMatter = new FedExSmartPostShipType("Bound Printed Matter", "PRESORTED_BOUND_PRINTED_MATTER");
    public static final FedExSmartPostShipType MediaMail = new FedExSmartPostShipType("Media Mail", "MEDIA_MAIL");

    public static final FedExSmartPostShipType[] all = {
            StandardMail,
            ParcelSelect,
            ParcelReturn,
            BoundPrintedMatter,
            MediaMail
    };

    /**
     * findByIndiciaType matches this key exactly; it is public and non-final, so it can be
     * reassigned after construction.
     */
    public String indiciaType;

    public FedExSmartPostShipType(String name, String indiciaType) {
        super(name);
        this.indiciaType = indiciaType;
    }

    /**
     * Does a linear, case-sensitive scan of all and returns null, not an unknown type, when no
     * entry matches, so callers must check the result.
     */
    @Nullable
    public static FedExSmartPostShipType findByIndiciaType(String indiciaType) {
        for (FedExSmartPostShipType t : all) {
            if (t.indiciaType.equals(indiciaType)) {
                return t;
            }
        }
        return null;
    }

    /**
     * Gives the same answer for every instance, whereas each FedExShipType carries its own list.
     */
    public FedExPackageType[] getPackageTypes() {
        return FedExPackageType.YOUR_PACKAGING_ONLY;
    }
}
