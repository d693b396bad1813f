/* Stand-in for Axis 1.4's bean CompletedShipmentDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike the Axis 1.4 bean, this stub lacks indexed accessors for its four array properties and
 * the equals, hashCode and type metadata.
 */
public class CompletedShipmentDetail {
    private PendingShipmentAccessorDetail[] accessDetail;
    private AssociatedShipmentDetail[] associatedShipments;
    private CompletedPackageDetail[] completedPackageDetails;
    private ShippingDocument[] shipmentDocuments;
    private CompletedSmartPostDetail smartPostDetail;

    public PendingShipmentAccessorDetail[] getAccessDetail() { return accessDetail; }
    public void setAccessDetail(PendingShipmentAccessorDetail[] accessDetail) { this.accessDetail = accessDetail; }
    public AssociatedShipmentDetail[] getAssociatedShipments() { return associatedShipments; }
    public void setAssociatedShipments(AssociatedShipmentDetail[] associatedShipments) { this.associatedShipments = associatedShipments; }
    public CompletedPackageDetail[] getCompletedPackageDetails() { return completedPackageDetails; }
    public void setCompletedPackageDetails(CompletedPackageDetail[] completedPackageDetails) { this.completedPackageDetails = completedPackageDetails; }
    public ShippingDocument[] getShipmentDocuments() { return shipmentDocuments; }
    public void setShipmentDocuments(ShippingDocument[] shipmentDocuments) { this.shipmentDocuments = shipmentDocuments; }
    public CompletedSmartPostDetail getSmartPostDetail() { return smartPostDetail; }
    public void setSmartPostDetail(CompletedSmartPostDetail smartPostDetail) { this.smartPostDetail = smartPostDetail; }
}
