/* Stand-in for Axis 1.4's bean RateV11
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Plain properties with no checks or defaults. Unlike Axis 1.4's generated beans, this stub does
 * not override equals and hashCode, so two RateV11 objects with the same field values are unequal
 * and hash apart. It also has no all-fields constructor and no type metadata for Axis
 * serialization.
 */
public class RateV11 implements java.io.Serializable {
    private java.lang.String fromZIPCode;
    private java.lang.String toZIPCode;
    private java.lang.String toCountry;
    private java.math.BigDecimal amount;
    private ServiceType serviceType;
    private java.lang.String printLayout;
    private java.lang.String deliverDays;
    private java.lang.Double weightLb;
    private java.lang.Double weightOz;
    private PackageTypeV6 packageType;
    private java.lang.Double length;
    private java.lang.Double width;
    private java.lang.Double height;
    private java.util.Date shipDate;
    private java.math.BigDecimal insuredValue;
    private java.math.BigDecimal registeredValue;
    private java.math.BigDecimal codValue;
    private java.math.BigDecimal declaredValue;
    private java.lang.Boolean nonMachinable;
    private java.lang.Boolean rectangularShaped;
    private java.lang.String prohibitions;
    private java.lang.String restrictions;
    private java.lang.String observations;
    private java.lang.String regulations;
    private java.lang.String gemNotes;
    private java.lang.String maxDimensions;
    private java.lang.String dimWeighting;
    private AddOnV4[] addOns;
    private java.lang.Integer effectiveWeightInOunces;
    private java.lang.Integer zone;
    private java.lang.Integer rateCategory;
    private java.lang.String toState;
    private java.lang.Boolean cubicPricing;
    private java.lang.Boolean isIntraBMC;

    public RateV11() {
    }

    public java.lang.String getFromZIPCode() {
        return fromZIPCode;
    }

    public void setFromZIPCode(java.lang.String fromZIPCode) {
        this.fromZIPCode = fromZIPCode;
    }

    public java.lang.String getToZIPCode() {
        return toZIPCode;
    }

    public void setToZIPCode(java.lang.String toZIPCode) {
        this.toZIPCode = toZIPCode;
    }

    public java.lang.String getToCountry() {
        return toCountry;
    }

    public void setToCountry(java.lang.String toCountry) {
        this.toCountry = toCountry;
    }

    public java.math.BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(java.math.BigDecimal amount) {
        this.amount = amount;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public java.lang.String getPrintLayout() {
        return printLayout;
    }

    public void setPrintLayout(java.lang.String printLayout) {
        this.printLayout = printLayout;
    }

    public java.lang.String getDeliverDays() {
        return deliverDays;
    }

    public void setDeliverDays(java.lang.String deliverDays) {
        this.deliverDays = deliverDays;
    }

    public java.lang.Double getWeightLb() {
        return weightLb;
    }

    public void setWeightLb(java.lang.Double weightLb) {
        this.weightLb = weightLb;
    }

    public java.lang.Double getWeightOz() {
        return weightOz;
    }

    public void setWeightOz(java.lang.Double weightOz) {
        this.weightOz = weightOz;
    }

    public PackageTypeV6 getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageTypeV6 packageType) {
        this.packageType = packageType;
    }

    public java.lang.Double getLength() {
        return length;
    }

    public void setLength(java.lang.Double length) {
        this.length = length;
    }

    public java.lang.Double getWidth() {
        return width;
    }

    public void setWidth(java.lang.Double width) {
        this.width = width;
    }

    public java.lang.Double getHeight() {
        return height;
    }

    public void setHeight(java.lang.Double height) {
        this.height = height;
    }

    public java.util.Date getShipDate() {
        return shipDate;
    }

    public void setShipDate(java.util.Date shipDate) {
        this.shipDate = shipDate;
    }

    public java.math.BigDecimal getInsuredValue() {
        return insuredValue;
    }

    public void setInsuredValue(java.math.BigDecimal insuredValue) {
        this.insuredValue = insuredValue;
    }

    public java.math.BigDecimal getRegisteredValue() {
        return registeredValue;
    }

    public void setRegisteredValue(java.math.BigDecimal registeredValue) {
        this.registeredValue = registeredValue;
    }

    public java.math.BigDecimal getCODValue() {
        return codValue;
    }

    public void setCODValue(java.math.BigDecimal codValue) {
        this.codValue = codValue;
    }

    public java.math.BigDecimal getDeclaredValue() {
        return declaredValue;
    }

    public void setDeclaredValue(java.math.BigDecimal declaredValue) {
        this.declaredValue = declaredValue;
    }

    public java.lang.Boolean getNonMachinable() {
        return nonMachinable;
    }

    public void setNonMachinable(java.lang.Boolean nonMachinable) {
        this.nonMachinable = nonMachinable;
    }

    public java.lang.Boolean getRectangularShaped() {
        return rectangularShaped;
    }

    public void setRectangularShaped(java.lang.Boolean rectangularShaped) {
        this.rectangularShaped = rectangularShaped;
    }

    public java.lang.String getProhibitions() {
        return prohibitions;
    }

    public void setProhibitions(java.lang.String prohibitions) {
        this.prohibitions = prohibitions;
    }

    public java.lang.String getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(java.lang.String restrictions) {
        this.restrictions = restrictions;
    }

    public java.lang.String getObservations() {
        return observations;
    }

    public void setObservations(java.lang.String observations) {
        this.observations = observations;
    }

    public java.lang.String getRegulations() {
        return regulations;
    }

    public void setRegulations(java.lang.String regulations) {
        this.regulations = regulations;
    }

    public java.lang.String getGEMNotes() {
        return gemNotes;
    }

    public void setGEMNotes(java.lang.String gemNotes) {
        this.gemNotes = gemNotes;
    }

    public java.lang.String getMaxDimensions() {
        return maxDimensions;
    }

    public void setMaxDimensions(java.lang.String maxDimensions) {
        this.maxDimensions = maxDimensions;
    }

    public java.lang.String getDimWeighting() {
        return dimWeighting;
    }

    public void setDimWeighting(java.lang.String dimWeighting) {
        this.dimWeighting = dimWeighting;
    }

    public AddOnV4[] getAddOns() {
        return addOns;
    }

    public void setAddOns(AddOnV4[] addOns) {
        this.addOns = addOns;
    }

    public java.lang.Integer getEffectiveWeightInOunces() {
        return effectiveWeightInOunces;
    }

    public void setEffectiveWeightInOunces(java.lang.Integer effectiveWeightInOunces) {
        this.effectiveWeightInOunces = effectiveWeightInOunces;
    }

    public java.lang.Integer getZone() {
        return zone;
    }

    public void setZone(java.lang.Integer zone) {
        this.zone = zone;
    }

    public java.lang.Integer getRateCategory() {
        return rateCategory;
    }

    public void setRateCategory(java.lang.Integer rateCategory) {
        this.rateCategory = rateCategory;
    }

    public java.lang.String getToState() {
        return toState;
    }

    public void setToState(java.lang.String toState) {
        this.toState = toState;
    }

    public java.lang.Boolean getCubicPricing() {
        return cubicPricing;
    }

    public void setCubicPricing(java.lang.Boolean cubicPricing) {
        this.cubicPricing = cubicPricing;
    }

    public java.lang.Boolean getIsIntraBMC() {
        return isIntraBMC;
    }

    public void setIsIntraBMC(java.lang.Boolean isIntraBMC) {
        this.isIntraBMC = isIntraBMC;
    }
}
