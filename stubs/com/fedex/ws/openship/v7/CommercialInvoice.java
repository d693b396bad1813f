/* Stand-in for Axis 1.4's bean CommercialInvoice from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class CommercialInvoice {
    private String[] comments;
    private Money freightCharge;
    private PurposeOfShipmentType purpose;
    private Money taxesOrMiscellaneousCharge;

    public void setComments(String[] comments) { this.comments = comments; }
    public void setFreightCharge(Money freightCharge) { this.freightCharge = freightCharge; }
    public void setPurpose(PurposeOfShipmentType purpose) { this.purpose = purpose; }
    public void setTaxesOrMiscellaneousCharge(Money taxesOrMiscellaneousCharge) { this.taxesOrMiscellaneousCharge = taxesOrMiscellaneousCharge; }
}
