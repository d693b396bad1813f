/* Stand-in for Axis 1.4's bean PriorityAlertDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Setters only; Axis also generates getters.
 */
public class PriorityAlertDetail {
    private String[] content;
    private PriorityAlertEnhancementType[] enhancementTypes;

    public void setContent(String[] content) { this.content = content; }
    public void setEnhancementTypes(PriorityAlertEnhancementType[] enhancementTypes) { this.enhancementTypes = enhancementTypes; }
}
