/* Stand-in for Axis 1.4's bean RequestedShipment from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike the Axis 1.4 generated bean, this stub is not Serializable and inherits Object's equals
 * and hashCode instead of comparing each field, so two shipments built with the same values are
 * not equal here and hash apart.
 */
public class RequestedShipment {
    private CustomsClearanceDetail customsClearanceDetail;
    private DropoffType dropoffType;
    private ExpressFreightDetail expressFreightDetail;
    private LabelSpecification labelSpecification;
    private TrackingId masterTrackingId;
    private org.apache.axis.types.NonNegativeInteger packageCount;
    private PackagingType packagingType;
    private Party recipient;
    private RequestedPackageLineItem[] requestedPackageLineItems;
    private ServiceType serviceType;
    private java.util.Calendar shipTimestamp;
    private Party shipper;
    private Payment shippingChargesPayment;
    private SmartPostShipmentDetail smartPostDetail;
    private ShipmentSpecialServicesRequested specialServicesRequested;
    private Weight totalWeight;

    public void setCustomsClearanceDetail(CustomsClearanceDetail customsClearanceDetail) { this.customsClearanceDetail = customsClearanceDetail; }
    public void setDropoffType(DropoffType dropoffType) { this.dropoffType = dropoffType; }
    public void setExpressFreightDetail(ExpressFreightDetail expressFreightDetail) { this.expressFreightDetail = expressFreightDetail; }
    public void setLabelSpecification(LabelSpecification labelSpecification) { this.labelSpecification = labelSpecification; }
    public void setMasterTrackingId(TrackingId masterTrackingId) { this.masterTrackingId = masterTrackingId; }
    public void setPackageCount(org.apache.axis.types.NonNegativeInteger packageCount) { this.packageCount = packageCount; }
    public void setPackagingType(PackagingType packagingType) { this.packagingType = packagingType; }
    public Party getRecipient() { return recipient; }
    public void setRecipient(Party recipient) { this.recipient = recipient; }
    public RequestedPackageLineItem[] getRequestedPackageLineItems() { return requestedPackageLineItems; }
    public void setRequestedPackageLineItems(RequestedPackageLineItem[] requestedPackageLineItems) { this.requestedPackageLineItems = requestedPackageLineItems; }
    public ServiceType getServiceType() { return serviceType; }
    public void setServiceType(ServiceType serviceType) { this.serviceType = serviceType; }
    public java.util.Calendar getShipTimestamp() { return shipTimestamp; }
    public void setShipTimestamp(java.util.Calendar shipTimestamp) { this.shipTimestamp = shipTimestamp; }
    public Party getShipper() { return shipper; }
    public void setShipper(Party shipper) { this.shipper = shipper; }
    public void setShippingChargesPayment(Payment shippingChargesPayment) { this.shippingChargesPayment = shippingChargesPayment; }
    public void setSmartPostDetail(SmartPostShipmentDetail smartPostDetail) { this.smartPostDetail = smartPostDetail; }
    public ShipmentSpecialServicesRequested getSpecialServicesRequested() { return specialServicesRequested; }
    public void setSpecialServicesRequested(ShipmentSpecialServicesRequested specialServicesRequested) { this.specialServicesRequested = specialServicesRequested; }
    public void setTotalWeight(Weight totalWeight) { this.totalWeight = totalWeight; }
}
