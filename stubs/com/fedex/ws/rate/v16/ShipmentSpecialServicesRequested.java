/* Stand-in for Axis 1.4's bean ShipmentSpecialServicesRequested from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Unlike the Axis bean, this stub has setters only and identity equals, so set values cannot be
 * read back.
 */
public class ShipmentSpecialServicesRequested {
    private CodDetail codDetail;
    private EtdDetail etdDetail;
    private HoldAtLocationDetail holdAtLocationDetail;
    private HomeDeliveryPremiumDetail homeDeliveryPremiumDetail;
    private ReturnShipmentDetail returnShipmentDetail;
    private ShipmentSpecialServiceType[] specialServiceTypes;

    public void setCodDetail(CodDetail codDetail) { this.codDetail = codDetail; }
    public void setEtdDetail(EtdDetail etdDetail) { this.etdDetail = etdDetail; }
    public void setHoldAtLocationDetail(HoldAtLocationDetail holdAtLocationDetail) { this.holdAtLocationDetail = holdAtLocationDetail; }
    public void setHomeDeliveryPremiumDetail(HomeDeliveryPremiumDetail homeDeliveryPremiumDetail) { this.homeDeliveryPremiumDetail = homeDeliveryPremiumDetail; }
    public void setReturnShipmentDetail(ReturnShipmentDetail returnShipmentDetail) { this.returnShipmentDetail = returnShipmentDetail; }
    public void setSpecialServiceTypes(ShipmentSpecialServiceType[] specialServiceTypes) { this.specialServiceTypes = specialServiceTypes; }
}
