/* Stand-in for Axis 1.4's bean AssociatedShipmentDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Compares by identity; Axis beans compare fields.
 */
public class AssociatedShipmentDetail {
    private ShippingDocument label;

    public ShippingDocument getLabel() { return label; }
    public void setLabel(ShippingDocument label) { this.label = label; }
}
