/* Stand-in for Axis 1.4's bean CreateOpenShipmentRequest from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Holds the request fields but has no getter for actions or transactionDetail, unlike the Axis
 * bean, which gives each field both a getter and a setter.
 */
public class CreateOpenShipmentRequest {
    private CreateOpenShipmentActionType[] actions;
    private ClientDetail clientDetail;
    private RequestedShipment requestedShipment;
    private TransactionDetail transactionDetail;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public void setActions(CreateOpenShipmentActionType[] actions) { this.actions = actions; }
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
