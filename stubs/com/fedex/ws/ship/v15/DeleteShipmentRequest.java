/* Stand-in for Axis 1.4's bean DeleteShipmentRequest from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Deletion control and ship timestamp have setters but no getters here, unlike the Axis bean, so
 * nothing can read them back. Equals falls back to identity.
 */
public class DeleteShipmentRequest {
    private ClientDetail clientDetail;
    private DeletionControlType deletionControl;
    private java.util.Calendar shipTimestamp;
    private TrackingId trackingId;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public void setDeletionControl(DeletionControlType deletionControl) { this.deletionControl = deletionControl; }
    public void setShipTimestamp(java.util.Calendar shipTimestamp) { this.shipTimestamp = shipTimestamp; }
    public TrackingId getTrackingId() { return trackingId; }
    public void setTrackingId(TrackingId trackingId) { this.trackingId = trackingId; }
    public void setTransactionDetail(TransactionDetail transactionDetail) { this.transactionDetail = transactionDetail; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
