/* Stand-in for Axis 1.4's bean ShippingDocumentPart from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ShippingDocumentPart {
    private byte[] image;

    public byte[] getImage() { return image; }
    public void setImage(byte[] image) { this.image = image; }
}
