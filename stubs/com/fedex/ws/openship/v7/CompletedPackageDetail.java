/* Stand-in for Axis 1.4's bean CompletedPackageDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Unlike the Axis 1.4 bean, this stub lacks indexed array accessors and the equals, hashCode and
 * type metadata.
 */
public class CompletedPackageDetail {
    private CodReturnPackageDetail codReturnDetail;
    private ShippingDocument label;
    private ShippingDocument[] packageDocuments;
    private PackageRating packageRating;
    private TrackingId[] trackingIds;

    public CodReturnPackageDetail getCodReturnDetail() { return codReturnDetail; }
    public void setCodReturnDetail(CodReturnPackageDetail codReturnDetail) { this.codReturnDetail = codReturnDetail; }
    public ShippingDocument getLabel() { return label; }
    public void setLabel(ShippingDocument label) { this.label = label; }
    public ShippingDocument[] getPackageDocuments() { return packageDocuments; }
    public void setPackageDocuments(ShippingDocument[] packageDocuments) { this.packageDocuments = packageDocuments; }
    public PackageRating getPackageRating() { return packageRating; }
    public void setPackageRating(PackageRating packageRating) { this.packageRating = packageRating; }
    public TrackingId[] getTrackingIds() { return trackingIds; }
    public void setTrackingIds(TrackingId[] trackingIds) { this.trackingIds = trackingIds; }
}
