/* Stand-in for Axis 1.4's bean SmartPostShipmentDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Only indicia has a getter, unlike Axis.
 */
public class SmartPostShipmentDetail {
    private SmartPostAncillaryEndorsementType ancillaryEndorsement;
    private String hubId;
    private SmartPostIndiciaType indicia;

    public void setAncillaryEndorsement(SmartPostAncillaryEndorsementType ancillaryEndorsement) { this.ancillaryEndorsement = ancillaryEndorsement; }
    public void setHubId(String hubId) { this.hubId = hubId; }
    public SmartPostIndiciaType getIndicia() { return indicia; }
    public void setIndicia(SmartPostIndiciaType indicia) { this.indicia = indicia; }
}
