/* Stand-in for Axis 1.4's bean DeletePendingShipmentRequest from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Has no getter for transactionDetail, unlike the Axis bean, which gives each field both a getter
 * and a setter.
 */
public class DeletePendingShipmentRequest {
    private ClientDetail clientDetail;
    private TrackingId[] trackingIds;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public TrackingId[] getTrackingIds() { return trackingIds; }
    public void setTrackingIds(TrackingId[] trackingIds) { this.trackingIds = trackingIds; }
    public void setTransactionDetail(TransactionDetail transactionDetail) { this.transactionDetail = transactionDetail; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
