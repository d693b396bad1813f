/* Stand-in for Axis 1.4's bean PriorityAlertDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class PriorityAlertDetail {
    private String[] content;
    private PriorityAlertEnhancementType[] enhancementTypes;

    public void setContent(String[] content) { this.content = content; }
    public void setEnhancementTypes(PriorityAlertEnhancementType[] enhancementTypes) { this.enhancementTypes = enhancementTypes; }
}
