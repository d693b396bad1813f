/* Stand-in for Axis 1.4's bean CodReturnPackageDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class CodReturnPackageDetail {
    private ShippingDocument label;

    public ShippingDocument getLabel() { return label; }
    public void setLabel(ShippingDocument label) { this.label = label; }
}
