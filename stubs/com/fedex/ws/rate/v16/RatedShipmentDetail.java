/* Stand-in for Axis 1.4's bean RatedShipmentDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Equality is identity, unlike Axis.
 */
public class RatedShipmentDetail {
    private ShipmentRateDetail shipmentRateDetail;

    public ShipmentRateDetail getShipmentRateDetail() { return shipmentRateDetail; }
    public void setShipmentRateDetail(ShipmentRateDetail shipmentRateDetail) { this.shipmentRateDetail = shipmentRateDetail; }
}
