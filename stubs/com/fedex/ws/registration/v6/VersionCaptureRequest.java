/* Stand-in for Axis 1.4's bean VersionCaptureRequest from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class VersionCaptureRequest {
    private ClientDetail clientDetail;
    private String originLocationId;
    private String vendorProductPlatform;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    /**
     * These two values have no getters here, so they cannot be read back, unlike in the Axis bean.
     */
    public void setOriginLocationId(String originLocationId) { this.originLocationId = originLocationId; }
    public void setVendorProductPlatform(String vendorProductPlatform) { this.vendorProductPlatform = vendorProductPlatform; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
