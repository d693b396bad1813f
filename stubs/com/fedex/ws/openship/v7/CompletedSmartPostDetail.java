/* Stand-in for Axis 1.4's bean CompletedSmartPostDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class CompletedSmartPostDetail {
    private CarrierCodeType pickUpCarrier;

    public CarrierCodeType getPickUpCarrier() { return pickUpCarrier; }
    public void setPickUpCarrier(CarrierCodeType pickUpCarrier) { this.pickUpCarrier = pickUpCarrier; }
}
