/* Stand-in for Axis 1.4's bean ShippingDocument from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ShippingDocument {
    private ShippingDocumentImageType imageType;
    private ShippingDocumentPart[] parts;
    private ReturnedShippingDocumentType type;

    public ShippingDocumentImageType getImageType() { return imageType; }
    public void setImageType(ShippingDocumentImageType imageType) { this.imageType = imageType; }
    public ShippingDocumentPart[] getParts() { return parts; }
    public void setParts(ShippingDocumentPart[] parts) { this.parts = parts; }
    public ShippingDocumentPart getParts(int i) { return this.parts[i]; }
    public ReturnedShippingDocumentType getType() { return type; }
    public void setType(ReturnedShippingDocumentType type) { this.type = type; }
}
