/* Stand-in for Axis 1.4's bean ShippingDocumentFormat from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ShippingDocumentFormat {
    private ShippingDocumentImageType imageType;
    private ShippingDocumentStockType stockType;

    public void setImageType(ShippingDocumentImageType imageType) { this.imageType = imageType; }
    public void setStockType(ShippingDocumentStockType stockType) { this.stockType = stockType; }
}
