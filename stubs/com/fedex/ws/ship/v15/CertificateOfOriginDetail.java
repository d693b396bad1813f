/* Stand-in for Axis 1.4's bean CertificateOfOriginDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class CertificateOfOriginDetail {
    private ShippingDocumentFormat format;
    private String[] customerImageUsages;

    public CertificateOfOriginDetail() {
    }

    public CertificateOfOriginDetail(ShippingDocumentFormat format, String[] customerImageUsages) {
        this.format = format;
        this.customerImageUsages = customerImageUsages;
    }

}
