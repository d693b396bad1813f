/* Stand-in for Axis 1.4's bean RateRequest from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class RateRequest {
    private ClientDetail clientDetail;
    private RequestedShipment requestedShipment;
    private boolean returnTransitAndCommit;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public RequestedShipment getRequestedShipment() { return requestedShipment; }
    public void setRequestedShipment(RequestedShipment requestedShipment) { this.requestedShipment = requestedShipment; }
    /**
     * This setter has no getter here, unlike the Axis bean, so the flag is stored but can never be
     * read back.
     */
    public void setReturnTransitAndCommit(boolean returnTransitAndCommit) { this.returnTransitAndCommit = returnTransitAndCommit; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
