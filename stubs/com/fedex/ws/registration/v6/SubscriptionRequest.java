/* Stand-in for Axis 1.4's bean SubscriptionRequest from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class SubscriptionRequest {
    private Address accountShippingAddress;
    private ClientDetail clientDetail;
    private String cspSolutionId;
    private CspType cspType;
    private Party subscriber;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    /**
     * The shipping address, CSP type and subscriber have setters but no getters here, so they
     * cannot be read back, unlike in the Axis bean.
     */
    public void setAccountShippingAddress(Address accountShippingAddress) { this.accountShippingAddress = accountShippingAddress; }
    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public String getCspSolutionId() { return cspSolutionId; }
    public void setCspSolutionId(String cspSolutionId) { this.cspSolutionId = cspSolutionId; }
    public void setCspType(CspType cspType) { this.cspType = cspType; }
    public void setSubscriber(Party subscriber) { this.subscriber = subscriber; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
