/* Stand-in for Axis 1.4's bean RegisterWebCspUserRequest from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * The Axis bean also has an all-fields constructor and field-wise equals, and this stub has
 * neither, so two requests with equal fields compare unequal.
 */
public class RegisterWebCspUserRequest {
    private ClientDetail clientDetail;
    private Address shippingAddress;
    private ParsedContactAndAddress userContactAndAddress;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public Address getShippingAddress() { return shippingAddress; }
    public void setShippingAddress(Address shippingAddress) { this.shippingAddress = shippingAddress; }
    public ParsedContactAndAddress getUserContactAndAddress() { return userContactAndAddress; }
    public void setUserContactAndAddress(ParsedContactAndAddress userContactAndAddress) { this.userContactAndAddress = userContactAndAddress; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
