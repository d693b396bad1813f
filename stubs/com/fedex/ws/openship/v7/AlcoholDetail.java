/* Stand-in for Axis 1.4's bean AlcoholDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class AlcoholDetail {
    private AlcoholRecipientType recipientType;

    public void setRecipientType(AlcoholRecipientType recipientType) { this.recipientType = recipientType; }
}
