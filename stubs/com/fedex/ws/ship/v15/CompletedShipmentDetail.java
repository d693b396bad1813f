/* Stand-in for Axis 1.4's bean CompletedShipmentDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Unlike the Axis bean, it has no all-property constructor and no generated equals or hashCode, so
 * two details compare by identity.
 */
public class CompletedShipmentDetail {
    private AssociatedShipmentDetail[] associatedShipments;
    private CompletedPackageDetail[] completedPackageDetails;
    private TrackingId masterTrackingId;
    private ShippingDocument[] shipmentDocuments;
    private CompletedSmartPostDetail smartPostDetail;

    public AssociatedShipmentDetail[] getAssociatedShipments() { return associatedShipments; }
    public void setAssociatedShipments(AssociatedShipmentDetail[] associatedShipments) { this.associatedShipments = associatedShipments; }
    public CompletedPackageDetail[] getCompletedPackageDetails() { return completedPackageDetails; }
    public void setCompletedPackageDetails(CompletedPackageDetail[] completedPackageDetails) { this.completedPackageDetails = completedPackageDetails; }
    public TrackingId getMasterTrackingId() { return masterTrackingId; }
    public void setMasterTrackingId(TrackingId masterTrackingId) { this.masterTrackingId = masterTrackingId; }
    public ShippingDocument[] getShipmentDocuments() { return shipmentDocuments; }
    public void setShipmentDocuments(ShippingDocument[] shipmentDocuments) { this.shipmentDocuments = shipmentDocuments; }
    public CompletedSmartPostDetail getSmartPostDetail() { return smartPostDetail; }
    public void setSmartPostDetail(CompletedSmartPostDetail smartPostDetail) { this.smartPostDetail = smartPostDetail; }
}
