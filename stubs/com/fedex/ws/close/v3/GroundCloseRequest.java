/* Stand-in for Axis 1.4's bean GroundCloseRequest from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

/**
 * Unlike the generated Axis bean, this stub has no equals, hashCode or type metadata, so requests
 * compare by identity.
 */
public class GroundCloseRequest {
    private ClientDetail clientDetail;
    private java.util.Calendar timeUpToWhichShipmentsAreToBeClosed;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    public java.util.Calendar getTimeUpToWhichShipmentsAreToBeClosed() { return timeUpToWhichShipmentsAreToBeClosed; }
    public void setTimeUpToWhichShipmentsAreToBeClosed(java.util.Calendar timeUpToWhichShipmentsAreToBeClosed) { this.timeUpToWhichShipmentsAreToBeClosed = timeUpToWhichShipmentsAreToBeClosed; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
