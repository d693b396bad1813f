/* Stand-in for Axis 1.4's enumeration PriorityAlertEnhancementType from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class PriorityAlertEnhancementType {
    private static final java.util.Map<String, PriorityAlertEnhancementType> table = new java.util.HashMap<>();
    private final String value;

    protected PriorityAlertEnhancementType(String value) {
        this.value = value;
        table.put(value, this);
    }

    public static final PriorityAlertEnhancementType PRIORITY_ALERT_PLUS = new PriorityAlertEnhancementType("PRIORITY_ALERT_PLUS");

    public String getValue() { return value; }
    /**
     * Lacks the fromValue and fromString lookups Axis generates.
     */
    public String toString() { return value; }
}
