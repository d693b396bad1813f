/* Stand-in for Axis 1.4's bean CustomerSpecifiedLabelDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class CustomerSpecifiedLabelDetail {
    private LabelMaskableDataType[] maskedData;

    public void setMaskedData(LabelMaskableDataType[] maskedData) { this.maskedData = maskedData; }
}
