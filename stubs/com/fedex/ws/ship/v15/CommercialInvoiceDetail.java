/* Stand-in for Axis 1.4's bean CommercialInvoiceDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class CommercialInvoiceDetail {
    private ShippingDocumentFormat format;
    private String[] customerImageUsages;

    public CommercialInvoiceDetail() {
    }

    public CommercialInvoiceDetail(ShippingDocumentFormat format, String[] customerImageUsages) {
        this.format = format;
        this.customerImageUsages = customerImageUsages;
    }

}
