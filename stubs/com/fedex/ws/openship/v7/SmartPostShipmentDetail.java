/* Stand-in for Axis 1.4's bean SmartPostShipmentDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class SmartPostShipmentDetail {
    private SmartPostAncillaryEndorsementType ancillaryEndorsement;
    private String hubId;
    private SmartPostIndiciaType indicia;

    public void setAncillaryEndorsement(SmartPostAncillaryEndorsementType ancillaryEndorsement) { this.ancillaryEndorsement = ancillaryEndorsement; }
    public void setHubId(String hubId) { this.hubId = hubId; }
    public void setIndicia(SmartPostIndiciaType indicia) { this.indicia = indicia; }
}
