/* Stand-in for Axis 1.4's bean PendingShipmentAccessorDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * No equals override here; Axis compares fields.
 */
public class PendingShipmentAccessorDetail {
    private String emailLabelUrl;
    private AccessorRoleType role;

    public String getEmailLabelUrl() { return emailLabelUrl; }
    public void setEmailLabelUrl(String emailLabelUrl) { this.emailLabelUrl = emailLabelUrl; }
    public AccessorRoleType getRole() { return role; }
    public void setRole(AccessorRoleType role) { this.role = role; }
}
