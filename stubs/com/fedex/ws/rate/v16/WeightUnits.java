/* Stand-in for Axis 1.4's enumeration WeightUnits from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class WeightUnits {
    /**
     * Never read: no fromValue, unlike Axis.
     */
    private static final java.util.Map<String, WeightUnits> table = new java.util.HashMap<>();
    private final String value;

    protected WeightUnits(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final WeightUnits KG = new WeightUnits("KG");
    public static final WeightUnits LB = new WeightUnits("LB");

    public String getValue() { return value; }
    public String toString() { return value; }
}
