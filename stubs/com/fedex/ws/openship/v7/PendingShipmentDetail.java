/* Stand-in for Axis 1.4's bean PendingShipmentDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class PendingShipmentDetail {
    private EMailLabelDetail emailLabelDetail;
    private java.util.Date expirationDate;
    private PendingShipmentType type;

    public EMailLabelDetail getEmailLabelDetail() { return emailLabelDetail; }
    public void setEmailLabelDetail(EMailLabelDetail emailLabelDetail) { this.emailLabelDetail = emailLabelDetail; }
    /**
     * No getExpirationDate here; the Axis bean has one.
     */
    public void setExpirationDate(java.util.Date expirationDate) { this.expirationDate = expirationDate; }
    public PendingShipmentType getType() { return type; }
    public void setType(PendingShipmentType type) { this.type = type; }
}
