/* Stand-in for Axis 1.4's enumeration PackagingType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike the Axis 1.4 generated enumeration, this stub is not Serializable, and its hashCode is
 * Object's rather than one taken from the value string.
 */
public class PackagingType {
    private static final java.util.Map<String, PackagingType> table = new java.util.HashMap<>();
    private final String value;

    protected PackagingType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PackagingType FEDEX_10KG_BOX = new PackagingType("FEDEX_10KG_BOX");
    public static final PackagingType FEDEX_25KG_BOX = new PackagingType("FEDEX_25KG_BOX");
    public static final PackagingType FEDEX_BOX = new PackagingType("FEDEX_BOX");
    public static final PackagingType FEDEX_ENVELOPE = new PackagingType("FEDEX_ENVELOPE");
    public static final PackagingType FEDEX_EXTRA_LARGE_BOX = new PackagingType("FEDEX_EXTRA_LARGE_BOX");
    public static final PackagingType FEDEX_LARGE_BOX = new PackagingType("FEDEX_LARGE_BOX");
    public static final PackagingType FEDEX_MEDIUM_BOX = new PackagingType("FEDEX_MEDIUM_BOX");
    public static final PackagingType FEDEX_PAK = new PackagingType("FEDEX_PAK");
    public static final PackagingType FEDEX_SMALL_BOX = new PackagingType("FEDEX_SMALL_BOX");
    public static final PackagingType FEDEX_TUBE = new PackagingType("FEDEX_TUBE");
    public static final PackagingType YOUR_PACKAGING = new PackagingType("YOUR_PACKAGING");

    public String getValue() { return value; }
    public String toString() { return value; }
    public static PackagingType fromString(String value) { return fromValue(value); }
    public static PackagingType fromValue(String value) {
        if (!table.containsKey(value)) throw new IllegalArgumentException(value);
        return table.get(value);
    }
}
