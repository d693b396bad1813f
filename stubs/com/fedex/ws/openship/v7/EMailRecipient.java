/* Stand-in for Axis 1.4's bean EMailRecipient from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class EMailRecipient {
    private String emailAddress;
    private AccessorRoleType role;

    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    public void setRole(AccessorRoleType role) { this.role = role; }
}
