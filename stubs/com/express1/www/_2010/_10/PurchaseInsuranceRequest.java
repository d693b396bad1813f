/* Stand-in for Axis 1.4's bean PurchaseInsuranceRequest
 * generated from Express 1's InsuranceService web service (InsuranceService.svc, namespace www.express1.com/2010/10), which no registry serves: the members used here. */
package com.express1.www._2010._10;

/**
 * Unlike the Axis 1.4 bean it imitates, this stub does not override equals or hashCode, so two
 * requests with every field equal still compare unequal and hash by identity. It also has no
 * static type description or serializer and deserializer getters.
 */
public class PurchaseInsuranceRequest implements java.io.Serializable {
    private java.lang.String arrivalDate;
    private int carrierId;
    private java.lang.String carrierServiceName;
    private java.lang.Integer commodityCategoryId;
    private java.lang.Integer commodityTypeId;
    private java.lang.String consigneeFullName;
    private java.math.BigDecimal declaredValue;
    private java.lang.String departureAddress1;
    private java.lang.String departureAddress2;
    private java.lang.String departureCity;
    private java.lang.String departureCountry;
    private java.lang.String departurePostalCode;
    private java.lang.String departureState;
    private java.lang.String destinationAddress1;
    private java.lang.String destinationAddress2;
    private java.lang.String destinationCity;
    private java.lang.String destinationCountry;
    private java.lang.String destinationPostalCode;
    private java.lang.String destinationState;
    private int packageCount;
    private java.lang.String packageDescription;
    private boolean preDeductFlag;
    private java.math.BigDecimal ratePer100;
    private java.lang.String recordSourceIdentifier;
    private java.lang.String referenceNumber;
    private java.lang.String shipmentDate;
    private int shipmentType;
    private java.lang.String trackingNumber;

    public PurchaseInsuranceRequest() {
    }

    public java.lang.String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(java.lang.String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public int getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(int carrierId) {
        this.carrierId = carrierId;
    }

    public java.lang.String getCarrierServiceName() {
        return carrierServiceName;
    }

    public void setCarrierServiceName(java.lang.String carrierServiceName) {
        this.carrierServiceName = carrierServiceName;
    }

    public java.lang.Integer getCommodityCategoryId() {
        return commodityCategoryId;
    }

    public void setCommodityCategoryId(java.lang.Integer commodityCategoryId) {
        this.commodityCategoryId = commodityCategoryId;
    }

    public java.lang.Integer getCommodityTypeId() {
        return commodityTypeId;
    }

    public void setCommodityTypeId(java.lang.Integer commodityTypeId) {
        this.commodityTypeId = commodityTypeId;
    }

    public java.lang.String getConsigneeFullName() {
        return consigneeFullName;
    }

    public void setConsigneeFullName(java.lang.String consigneeFullName) {
        this.consigneeFullName = consigneeFullName;
    }

    public java.math.BigDecimal getDeclaredValue() {
        return declaredValue;
    }

    public void setDeclaredValue(java.math.BigDecimal declaredValue) {
        this.declaredValue = declaredValue;
    }

    public java.lang.String getDepartureAddress1() {
        return departureAddress1;
    }

    public void setDepartureAddress1(java.lang.String departureAddress1) {
        this.departureAddress1 = departureAddress1;
    }

    public java.lang.String getDepartureAddress2() {
        return departureAddress2;
    }

    public void setDepartureAddress2(java.lang.String departureAddress2) {
        this.departureAddress2 = departureAddress2;
    }

    public java.lang.String getDepartureCity() {
        return departureCity;
    }

    public void setDepartureCity(java.lang.String departureCity) {
        this.departureCity = departureCity;
    }

    public java.lang.String getDepartureCountry() {
        return departureCountry;
    }

    public void setDepartureCountry(java.lang.String departureCountry) {
        this.departureCountry = departureCountry;
    }

    public java.lang.String getDeparturePostalCode() {
        return departurePostalCode;
    }

    public void setDeparturePostalCode(java.lang.String departurePostalCode) {
        this.departurePostalCode = departurePostalCode;
    }

    public java.lang.String getDepartureState() {
        return departureState;
    }

    public void setDepartureState(java.lang.String departureState) {
        this.departureState = departureState;
    }

    public java.lang.String getDestinationAddress1() {
        return destinationAddress1;
    }

    public void setDestinationAddress1(java.lang.String destinationAddress1) {
        this.destinationAddress1 = destinationAddress1;
    }

    public java.lang.String getDestinationAddress2() {
        return destinationAddress2;
    }

    public void setDestinationAddress2(java.lang.String destinationAddress2) {
        this.destinationAddress2 = destinationAddress2;
    }

    public java.lang.String getDestinationCity() {
        return destinationCity;
    }

    public void setDestinationCity(java.lang.String destinationCity) {
        this.destinationCity = destinationCity;
    }

    public java.lang.String getDestinationCountry() {
        return destinationCountry;
    }

    public void setDestinationCountry(java.lang.String destinationCountry) {
        this.destinationCountry = destinationCountry;
    }

    public java.lang.String getDestinationPostalCode() {
        return destinationPostalCode;
    }

    public void setDestinationPostalCode(java.lang.String destinationPostalCode) {
        this.destinationPostalCode = destinationPostalCode;
    }

    public java.lang.String getDestinationState() {
        return destinationState;
    }

    public void setDestinationState(java.lang.String destinationState) {
        this.destinationState = destinationState;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public java.lang.String getPackageDescription() {
        return packageDescription;
    }

    public void setPackageDescription(java.lang.String packageDescription) {
        this.packageDescription = packageDescription;
    }

    public boolean getPreDeductFlag() {
        return preDeductFlag;
    }

    public void setPreDeductFlag(boolean preDeductFlag) {
        this.preDeductFlag = preDeductFlag;
    }

    public java.math.BigDecimal getRatePer100() {
        return ratePer100;
    }

    public void setRatePer100(java.math.BigDecimal ratePer100) {
        this.ratePer100 = ratePer100;
    }

    public java.lang.String getRecordSourceIdentifier() {
        return recordSourceIdentifier;
    }

    public void setRecordSourceIdentifier(java.lang.String recordSourceIdentifier) {
        this.recordSourceIdentifier = recordSourceIdentifier;
    }

    public java.lang.String getReferenceNumber() {
        return referenceNumber;
    }

    public void setReferenceNumber(java.lang.String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public java.lang.String getShipmentDate() {
        return shipmentDate;
    }

    public void setShipmentDate(java.lang.String shipmentDate) {
        this.shipmentDate = shipmentDate;
    }

    public int getShipmentType() {
        return shipmentType;
    }

    public void setShipmentType(int shipmentType) {
        this.shipmentType = shipmentType;
    }

    public java.lang.String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(java.lang.String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }
}
