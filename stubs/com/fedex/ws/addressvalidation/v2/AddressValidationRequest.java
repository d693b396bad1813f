/* Stand-in for Axis 1.4's bean AddressValidationRequest from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

/**
 * Unlike the bean that Axis 1.4 generates, this stub has no equals, hashCode or type metadata, so
 * two requests are equal only when they are the same object.
 */
public class AddressValidationRequest {
    private AddressToValidate[] addressesToValidate;
    private ClientDetail clientDetail;
    private java.util.Calendar requestTimestamp;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public AddressToValidate[] getAddressesToValidate() { return addressesToValidate; }
    public void setAddressesToValidate(AddressToValidate[] addressesToValidate) { this.addressesToValidate = addressesToValidate; }
    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    /**
     * This field has a setter but, unlike the generated bean, no getRequestTimestamp, so nothing
     * in this stub reads the timestamp back.
     */
    public void setRequestTimestamp(java.util.Calendar requestTimestamp) { this.requestTimestamp = requestTimestamp; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
