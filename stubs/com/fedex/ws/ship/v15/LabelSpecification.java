/* Stand-in for Axis 1.4's bean LabelSpecification from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * All five properties are write-only in this stub, unlike the Axis bean, which has a getter for
 * each.
 */
public class LabelSpecification {
    private CustomerSpecifiedLabelDetail customerSpecifiedDetail;
    private ShippingDocumentImageType imageType;
    private LabelFormatType labelFormatType;
    private LabelPrintingOrientationType labelPrintingOrientation;
    private LabelStockType labelStockType;

    public void setCustomerSpecifiedDetail(CustomerSpecifiedLabelDetail customerSpecifiedDetail) { this.customerSpecifiedDetail = customerSpecifiedDetail; }
    public void setImageType(ShippingDocumentImageType imageType) { this.imageType = imageType; }
    public void setLabelFormatType(LabelFormatType labelFormatType) { this.labelFormatType = labelFormatType; }
    public void setLabelPrintingOrientation(LabelPrintingOrientationType labelPrintingOrientation) { this.labelPrintingOrientation = labelPrintingOrientation; }
    public void setLabelStockType(LabelStockType labelStockType) { this.labelStockType = labelStockType; }
}
