/* Stand-in for Axis 1.4's enumeration PackageSpecialServiceType from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis-generated enumeration, it is not Serializable, has no readResolve and has no
 * fromValue or fromString lookup, only the constants.
 */
public class PackageSpecialServiceType {
    private static final java.util.Map<String, PackageSpecialServiceType> table = new java.util.HashMap<>();
    private final String value;

    protected PackageSpecialServiceType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PackageSpecialServiceType ALCOHOL = new PackageSpecialServiceType("ALCOHOL");
    public static final PackageSpecialServiceType COD = new PackageSpecialServiceType("COD");
    public static final PackageSpecialServiceType DANGEROUS_GOODS = new PackageSpecialServiceType("DANGEROUS_GOODS");
    public static final PackageSpecialServiceType DRY_ICE = new PackageSpecialServiceType("DRY_ICE");
    public static final PackageSpecialServiceType NON_STANDARD_CONTAINER = new PackageSpecialServiceType("NON_STANDARD_CONTAINER");
    public static final PackageSpecialServiceType PRIORITY_ALERT = new PackageSpecialServiceType("PRIORITY_ALERT");
    public static final PackageSpecialServiceType SIGNATURE_OPTION = new PackageSpecialServiceType("SIGNATURE_OPTION");

    public String getValue() { return value; }
    public String toString() { return value; }
}
