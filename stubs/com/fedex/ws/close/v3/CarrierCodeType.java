/* Stand-in for Axis 1.4's enumeration CarrierCodeType from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

public class CarrierCodeType {
    private static final java.util.Map<String, CarrierCodeType> table = new java.util.HashMap<>();
    private final String value;

    protected CarrierCodeType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final CarrierCodeType FDXE = new CarrierCodeType("FDXE");
    public static final CarrierCodeType FDXG = new CarrierCodeType("FDXG");
    public static final CarrierCodeType FXSP = new CarrierCodeType("FXSP");

    public String getValue() { return value; }
    public String toString() { return value; }
}
