/* Stand-in for Axis 1.4's bean SmartPostCloseRequest from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

public class SmartPostCloseRequest {
    private ClientDetail clientDetail;
    private String destinationCountryCode;
    private String hubId;
    private CarrierCodeType pickUpCarrier;
    private VersionId version;
    private WebAuthenticationDetail webAuthenticationDetail;

    public ClientDetail getClientDetail() { return clientDetail; }
    public void setClientDetail(ClientDetail clientDetail) { this.clientDetail = clientDetail; }
    /**
     * The destination country and the pick-up carrier have setters only, unlike the generated
     * bean, which also has getters, so this stub keeps both values but never reads them.
     */
    public void setDestinationCountryCode(String destinationCountryCode) { this.destinationCountryCode = destinationCountryCode; }
    public String getHubId() { return hubId; }
    public void setHubId(String hubId) { this.hubId = hubId; }
    public void setPickUpCarrier(CarrierCodeType pickUpCarrier) { this.pickUpCarrier = pickUpCarrier; }
    public VersionId getVersion() { return version; }
    public void setVersion(VersionId version) { this.version = version; }
    public WebAuthenticationDetail getWebAuthenticationDetail() { return webAuthenticationDetail; }
    public void setWebAuthenticationDetail(WebAuthenticationDetail webAuthenticationDetail) { this.webAuthenticationDetail = webAuthenticationDetail; }
}
