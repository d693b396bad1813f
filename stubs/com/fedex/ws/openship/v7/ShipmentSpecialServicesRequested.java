/* Stand-in for Axis 1.4's bean ShipmentSpecialServicesRequested from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike the Axis 1.4 bean, only pendingShipmentDetail has a getter here, so the other five
 * properties can be set but not read back.
 */
public class ShipmentSpecialServicesRequested {
    private CodDetail codDetail;
    private HoldAtLocationDetail holdAtLocationDetail;
    private HomeDeliveryPremiumDetail homeDeliveryPremiumDetail;
    private PendingShipmentDetail pendingShipmentDetail;
    private ReturnShipmentDetail returnShipmentDetail;
    private ShipmentSpecialServiceType[] specialServiceTypes;

    public void setCodDetail(CodDetail codDetail) { this.codDetail = codDetail; }
    public void setHoldAtLocationDetail(HoldAtLocationDetail holdAtLocationDetail) { this.holdAtLocationDetail = holdAtLocationDetail; }
    public void setHomeDeliveryPremiumDetail(HomeDeliveryPremiumDetail homeDeliveryPremiumDetail) { this.homeDeliveryPremiumDetail = homeDeliveryPremiumDetail; }
    public PendingShipmentDetail getPendingShipmentDetail() { return pendingShipmentDetail; }
    public void setPendingShipmentDetail(PendingShipmentDetail pendingShipmentDetail) { this.pendingShipmentDetail = pendingShipmentDetail; }
    public void setReturnShipmentDetail(ReturnShipmentDetail returnShipmentDetail) { this.returnShipmentDetail = returnShipmentDetail; }
    public void setSpecialServiceTypes(ShipmentSpecialServiceType[] specialServiceTypes) { this.specialServiceTypes = specialServiceTypes; }
}
