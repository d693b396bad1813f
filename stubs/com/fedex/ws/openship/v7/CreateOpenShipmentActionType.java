/* Stand-in for Axis 1.4's enumeration CreateOpenShipmentActionType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class CreateOpenShipmentActionType {
    private static final java.util.Map<String, CreateOpenShipmentActionType> table = new java.util.HashMap<>();
    private final String value;

    protected CreateOpenShipmentActionType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final CreateOpenShipmentActionType TRANSFER = new CreateOpenShipmentActionType("TRANSFER");

    public String getValue() { return value; }
    public String toString() { return value; }
}
