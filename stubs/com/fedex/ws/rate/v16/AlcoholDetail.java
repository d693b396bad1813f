/* Stand-in for Axis 1.4's bean AlcoholDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class AlcoholDetail {
    private AlcoholRecipientType recipientType;

    public void setRecipientType(AlcoholRecipientType recipientType) { this.recipientType = recipientType; }
}
