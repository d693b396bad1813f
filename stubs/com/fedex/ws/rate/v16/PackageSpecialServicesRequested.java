/* Stand-in for Axis 1.4's bean PackageSpecialServicesRequested from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * This stub has only setters, so nothing set here can be read back, unlike the Axis bean, which
 * pairs every field with a getter.
 */
public class PackageSpecialServicesRequested {
    private AlcoholDetail alcoholDetail;
    private CodDetail codDetail;
    private DangerousGoodsDetail dangerousGoodsDetail;
    private Weight dryIceWeight;
    private PriorityAlertDetail priorityAlertDetail;
    private SignatureOptionDetail signatureOptionDetail;
    private PackageSpecialServiceType[] specialServiceTypes;

    public void setAlcoholDetail(AlcoholDetail alcoholDetail) { this.alcoholDetail = alcoholDetail; }
    public void setCodDetail(CodDetail codDetail) { this.codDetail = codDetail; }
    public void setDangerousGoodsDetail(DangerousGoodsDetail dangerousGoodsDetail) { this.dangerousGoodsDetail = dangerousGoodsDetail; }
    public void setDryIceWeight(Weight dryIceWeight) { this.dryIceWeight = dryIceWeight; }
    public void setPriorityAlertDetail(PriorityAlertDetail priorityAlertDetail) { this.priorityAlertDetail = priorityAlertDetail; }
    public void setSignatureOptionDetail(SignatureOptionDetail signatureOptionDetail) { this.signatureOptionDetail = signatureOptionDetail; }
    public void setSpecialServiceTypes(PackageSpecialServiceType[] specialServiceTypes) { this.specialServiceTypes = specialServiceTypes; }
}
