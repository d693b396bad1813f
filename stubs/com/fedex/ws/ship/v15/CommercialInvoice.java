/* Stand-in for Axis 1.4's bean CommercialInvoice from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class CommercialInvoice {
    private String[] comments;
    private Money freightCharge;
    private PurposeOfShipmentType purpose;
    private Money taxesOrMiscellaneousCharge;
    private String termsOfSale;

    public void setComments(String[] comments) { this.comments = comments; }
    public void setFreightCharge(Money freightCharge) { this.freightCharge = freightCharge; }
    public void setPurpose(PurposeOfShipmentType purpose) { this.purpose = purpose; }
    public void setTaxesOrMiscellaneousCharge(Money taxesOrMiscellaneousCharge) { this.taxesOrMiscellaneousCharge = taxesOrMiscellaneousCharge; }
    public void setTermsOfSale(String termsOfSale) { this.termsOfSale = termsOfSale; }
}
