/* Stand-in for Axis 1.4's bean ShipmentSpecialServicesRequested from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * The Axis bean has a getter for every field, but this stub has only setters, so nothing set here
 * can be read back. Its array also has no indexed accessors.
 */
public class ShipmentSpecialServicesRequested {
    private CodDetail codDetail;
    private EMailNotificationDetail eMailNotificationDetail;
    private EtdDetail etdDetail;
    private HoldAtLocationDetail holdAtLocationDetail;
    private HomeDeliveryPremiumDetail homeDeliveryPremiumDetail;
    private ReturnShipmentDetail returnShipmentDetail;
    private ShipmentSpecialServiceType[] specialServiceTypes;

    public void setCodDetail(CodDetail codDetail) { this.codDetail = codDetail; }
    public void setEMailNotificationDetail(EMailNotificationDetail eMailNotificationDetail) { this.eMailNotificationDetail = eMailNotificationDetail; }
    public void setEtdDetail(EtdDetail etdDetail) { this.etdDetail = etdDetail; }
    public void setHoldAtLocationDetail(HoldAtLocationDetail holdAtLocationDetail) { this.holdAtLocationDetail = holdAtLocationDetail; }
    public void setHomeDeliveryPremiumDetail(HomeDeliveryPremiumDetail homeDeliveryPremiumDetail) { this.homeDeliveryPremiumDetail = homeDeliveryPremiumDetail; }
    public void setReturnShipmentDetail(ReturnShipmentDetail returnShipmentDetail) { this.returnShipmentDetail = returnShipmentDetail; }
    public void setSpecialServiceTypes(ShipmentSpecialServiceType[] specialServiceTypes) { this.specialServiceTypes = specialServiceTypes; }
}
