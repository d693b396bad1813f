/* Stand-in for Axis 1.4's bean ValidateShipmentRequest from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * The Axis bean also has getTransactionDetail, but this stub has only the setter, so a transaction
 * detail set here cannot be read back.
 */
public class ValidateShipmentRequest {
    private ClientDetail clientDetail;
    private RequestedShipment requestedShipment;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public RequestedShipment getRequestedShipment() { return requestedShipment; }
    public void setRequestedShipment(RequestedShipment requestedShipment) { this.requestedShipment = requestedShipment; }
    public void setTransactionDetail(TransactionDetail transactionDetail) { this.transactionDetail = transactionDetail; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
