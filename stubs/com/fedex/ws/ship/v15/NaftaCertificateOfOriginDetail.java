/* Stand-in for Axis 1.4's bean NaftaCertificateOfOriginDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Setter only; Axis adds a getter.
 */
public class NaftaCertificateOfOriginDetail {
    private ShippingDocumentFormat format;

    public void setFormat(ShippingDocumentFormat format) { this.format = format; }
}
