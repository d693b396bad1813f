/* Stand-in for Axis 1.4's bean ShippingDocument from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ShippingDocument {
    private ShippingDocumentPart[] parts;

    public ShippingDocumentPart[] getParts() { return parts; }
    public void setParts(ShippingDocumentPart[] parts) { this.parts = parts; }
    public ShippingDocumentPart getParts(int i) { return this.parts[i]; }
}
