/* Stand-in for Axis 1.4's bean CompletedSmartPostDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Compares by identity; Axis compares fields.
 */
public class CompletedSmartPostDetail {
    private CarrierCodeType pickUpCarrier;

    public CarrierCodeType getPickUpCarrier() { return pickUpCarrier; }
    public void setPickUpCarrier(CarrierCodeType pickUpCarrier) { this.pickUpCarrier = pickUpCarrier; }
}
