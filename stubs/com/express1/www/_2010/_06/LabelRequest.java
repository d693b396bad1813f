/* Stand-in for Axis 1.4's bean LabelRequest
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * equals and hashCode are Object's in this stub, unlike the Axis 1.4 generated bean, which
 * compares and hashes its fields.
 */
public class LabelRequest implements java.io.Serializable {
    private java.lang.String test;
    private java.lang.String labelType;
    private java.lang.String labelSubtype;
    private java.lang.String labelSize;
    private java.lang.String imageFormat;
    private java.lang.String imageResolution;
    private java.lang.String imageRotation;
    private java.lang.String integratedFormType;
    private java.lang.String partnerCustomerID;
    private java.lang.String partnerTransactionID;
    private java.lang.String requesterID;
    private java.lang.String accountID;
    private java.lang.String passPhrase;
    private java.lang.String mailClass;
    private int dateAdvance;
    private double weightOz;
    private java.lang.String mailpieceShape;
    private java.lang.String rubberStamp1;
    private java.lang.String rubberStamp2;
    private java.lang.String rubberStamp3;
    private Dimensions mailpieceDimensions;
    private java.lang.String sortType;
    private java.lang.String entryFacility;
    private java.lang.String POZipCode;
    private java.lang.String signatureWaiver;
    private java.lang.String noWeekendDelivery;
    private java.lang.String stealth;
    private java.lang.String validateAddress;
    private SpecialServices services;
    private java.lang.String bpodClientDunsNumber;
    private float value;
    private java.lang.String description;
    private java.lang.String insuredValue;
    private CustomsInfo customsInfo;
    private java.lang.String fromName;
    private java.lang.String fromCompany;
    private java.lang.String returnAddress1;
    private java.lang.String returnAddress2;
    private java.lang.String fromCity;
    private java.lang.String fromState;
    private java.lang.String fromPostalCode;
    private java.lang.String fromZIP4;
    private java.lang.String fromCountry;
    private java.lang.String fromEMail;
    private java.lang.String fromPhone;
    private java.lang.String customsCertify;
    private java.lang.String customsSigner;
    private java.lang.String toName;
    private java.lang.String toCompany;
    private java.lang.String toAddress1;
    private java.lang.String toAddress2;
    private java.lang.String toCity;
    private java.lang.String toState;
    private java.lang.String toPostalCode;
    private java.lang.String toZIP4;
    private java.lang.String toCountry;
    private java.lang.String toCountryCode;
    private java.lang.String toEMail;
    private java.lang.String toPhone;

    public LabelRequest() {
    }

    public java.lang.String getTest() {
        return test;
    }

    public void setTest(java.lang.String test) {
        this.test = test;
    }

    public java.lang.String getLabelType() {
        return labelType;
    }

    public void setLabelType(java.lang.String labelType) {
        this.labelType = labelType;
    }

    public java.lang.String getLabelSubtype() {
        return labelSubtype;
    }

    public void setLabelSubtype(java.lang.String labelSubtype) {
        this.labelSubtype = labelSubtype;
    }

    public java.lang.String getLabelSize() {
        return labelSize;
    }

    public void setLabelSize(java.lang.String labelSize) {
        this.labelSize = labelSize;
    }

    public java.lang.String getImageFormat() {
        return imageFormat;
    }

    public void setImageFormat(java.lang.String imageFormat) {
        this.imageFormat = imageFormat;
    }

    public java.lang.String getImageResolution() {
        return imageResolution;
    }

    public void setImageResolution(java.lang.String imageResolution) {
        this.imageResolution = imageResolution;
    }

    public java.lang.String getImageRotation() {
        return imageRotation;
    }

    public void setImageRotation(java.lang.String imageRotation) {
        this.imageRotation = imageRotation;
    }

    public java.lang.String getIntegratedFormType() {
        return integratedFormType;
    }

    public void setIntegratedFormType(java.lang.String integratedFormType) {
        this.integratedFormType = integratedFormType;
    }

    public java.lang.String getPartnerCustomerID() {
        return partnerCustomerID;
    }

    public void setPartnerCustomerID(java.lang.String partnerCustomerID) {
        this.partnerCustomerID = partnerCustomerID;
    }

    public java.lang.String getPartnerTransactionID() {
        return partnerTransactionID;
    }

    public void setPartnerTransactionID(java.lang.String partnerTransactionID) {
        this.partnerTransactionID = partnerTransactionID;
    }

    public java.lang.String getRequesterID() {
        return requesterID;
    }

    public void setRequesterID(java.lang.String requesterID) {
        this.requesterID = requesterID;
    }

    public java.lang.String getAccountID() {
        return accountID;
    }

    public void setAccountID(java.lang.String accountID) {
        this.accountID = accountID;
    }

    public java.lang.String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(java.lang.String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public java.lang.String getMailClass() {
        return mailClass;
    }

    public void setMailClass(java.lang.String mailClass) {
        this.mailClass = mailClass;
    }

    public int getDateAdvance() {
        return dateAdvance;
    }

    public void setDateAdvance(int dateAdvance) {
        this.dateAdvance = dateAdvance;
    }

    public double getWeightOz() {
        return weightOz;
    }

    public void setWeightOz(double weightOz) {
        this.weightOz = weightOz;
    }

    public java.lang.String getMailpieceShape() {
        return mailpieceShape;
    }

    public void setMailpieceShape(java.lang.String mailpieceShape) {
        this.mailpieceShape = mailpieceShape;
    }

    public java.lang.String getRubberStamp1() {
        return rubberStamp1;
    }

    public void setRubberStamp1(java.lang.String rubberStamp1) {
        this.rubberStamp1 = rubberStamp1;
    }

    public java.lang.String getRubberStamp2() {
        return rubberStamp2;
    }

    public void setRubberStamp2(java.lang.String rubberStamp2) {
        this.rubberStamp2 = rubberStamp2;
    }

    public java.lang.String getRubberStamp3() {
        return rubberStamp3;
    }

    public void setRubberStamp3(java.lang.String rubberStamp3) {
        this.rubberStamp3 = rubberStamp3;
    }

    public Dimensions getMailpieceDimensions() {
        return mailpieceDimensions;
    }

    public void setMailpieceDimensions(Dimensions mailpieceDimensions) {
        this.mailpieceDimensions = mailpieceDimensions;
    }

    public java.lang.String getSortType() {
        return sortType;
    }

    public void setSortType(java.lang.String sortType) {
        this.sortType = sortType;
    }

    public java.lang.String getEntryFacility() {
        return entryFacility;
    }

    public void setEntryFacility(java.lang.String entryFacility) {
        this.entryFacility = entryFacility;
    }

    public java.lang.String getPOZipCode() {
        return POZipCode;
    }

    public void setPOZipCode(java.lang.String POZipCode) {
        this.POZipCode = POZipCode;
    }

    public java.lang.String getSignatureWaiver() {
        return signatureWaiver;
    }

    public void setSignatureWaiver(java.lang.String signatureWaiver) {
        this.signatureWaiver = signatureWaiver;
    }

    public java.lang.String getNoWeekendDelivery() {
        return noWeekendDelivery;
    }

    public void setNoWeekendDelivery(java.lang.String noWeekendDelivery) {
        this.noWeekendDelivery = noWeekendDelivery;
    }

    public java.lang.String getStealth() {
        return stealth;
    }

    public void setStealth(java.lang.String stealth) {
        this.stealth = stealth;
    }

    public java.lang.String getValidateAddress() {
        return validateAddress;
    }

    public void setValidateAddress(java.lang.String validateAddress) {
        this.validateAddress = validateAddress;
    }

    public SpecialServices getServices() {
        return services;
    }

    public void setServices(SpecialServices services) {
        this.services = services;
    }

    public java.lang.String getBpodClientDunsNumber() {
        return bpodClientDunsNumber;
    }

    public void setBpodClientDunsNumber(java.lang.String bpodClientDunsNumber) {
        this.bpodClientDunsNumber = bpodClientDunsNumber;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public java.lang.String getInsuredValue() {
        return insuredValue;
    }

    public void setInsuredValue(java.lang.String insuredValue) {
        this.insuredValue = insuredValue;
    }

    public CustomsInfo getCustomsInfo() {
        return customsInfo;
    }

    public void setCustomsInfo(CustomsInfo customsInfo) {
        this.customsInfo = customsInfo;
    }

    public java.lang.String getFromName() {
        return fromName;
    }

    public void setFromName(java.lang.String fromName) {
        this.fromName = fromName;
    }

    public java.lang.String getFromCompany() {
        return fromCompany;
    }

    public void setFromCompany(java.lang.String fromCompany) {
        this.fromCompany = fromCompany;
    }

    public java.lang.String getReturnAddress1() {
        return returnAddress1;
    }

    public void setReturnAddress1(java.lang.String returnAddress1) {
        this.returnAddress1 = returnAddress1;
    }

    public java.lang.String getReturnAddress2() {
        return returnAddress2;
    }

    public void setReturnAddress2(java.lang.String returnAddress2) {
        this.returnAddress2 = returnAddress2;
    }

    public java.lang.String getFromCity() {
        return fromCity;
    }

    public void setFromCity(java.lang.String fromCity) {
        this.fromCity = fromCity;
    }

    public java.lang.String getFromState() {
        return fromState;
    }

    public void setFromState(java.lang.String fromState) {
        this.fromState = fromState;
    }

    public java.lang.String getFromPostalCode() {
        return fromPostalCode;
    }

    public void setFromPostalCode(java.lang.String fromPostalCode) {
        this.fromPostalCode = fromPostalCode;
    }

    public java.lang.String getFromZIP4() {
        return fromZIP4;
    }

    public void setFromZIP4(java.lang.String fromZIP4) {
        this.fromZIP4 = fromZIP4;
    }

    public java.lang.String getFromCountry() {
        return fromCountry;
    }

    public void setFromCountry(java.lang.String fromCountry) {
        this.fromCountry = fromCountry;
    }

    public java.lang.String getFromEMail() {
        return fromEMail;
    }

    public void setFromEMail(java.lang.String fromEMail) {
        this.fromEMail = fromEMail;
    }

    public java.lang.String getFromPhone() {
        return fromPhone;
    }

    public void setFromPhone(java.lang.String fromPhone) {
        this.fromPhone = fromPhone;
    }

    public java.lang.String getCustomsCertify() {
        return customsCertify;
    }

    public void setCustomsCertify(java.lang.String customsCertify) {
        this.customsCertify = customsCertify;
    }

    public java.lang.String getCustomsSigner() {
        return customsSigner;
    }

    public void setCustomsSigner(java.lang.String customsSigner) {
        this.customsSigner = customsSigner;
    }

    public java.lang.String getToName() {
        return toName;
    }

    public void setToName(java.lang.String toName) {
        this.toName = toName;
    }

    public java.lang.String getToCompany() {
        return toCompany;
    }

    public void setToCompany(java.lang.String toCompany) {
        this.toCompany = toCompany;
    }

    public java.lang.String getToAddress1() {
        return toAddress1;
    }

    public void setToAddress1(java.lang.String toAddress1) {
        this.toAddress1 = toAddress1;
    }

    public java.lang.String getToAddress2() {
        return toAddress2;
    }

    public void setToAddress2(java.lang.String toAddress2) {
        this.toAddress2 = toAddress2;
    }

    public java.lang.String getToCity() {
        return toCity;
    }

    public void setToCity(java.lang.String toCity) {
        this.toCity = toCity;
    }

    public java.lang.String getToState() {
        return toState;
    }

    public void setToState(java.lang.String toState) {
        this.toState = toState;
    }

    public java.lang.String getToPostalCode() {
        return toPostalCode;
    }

    public void setToPostalCode(java.lang.String toPostalCode) {
        this.toPostalCode = toPostalCode;
    }

    public java.lang.String getToZIP4() {
        return toZIP4;
    }

    public void setToZIP4(java.lang.String toZIP4) {
        this.toZIP4 = toZIP4;
    }

    public java.lang.String getToCountry() {
        return toCountry;
    }

    public void setToCountry(java.lang.String toCountry) {
        this.toCountry = toCountry;
    }

    public java.lang.String getToCountryCode() {
        return toCountryCode;
    }

    public void setToCountryCode(java.lang.String toCountryCode) {
        this.toCountryCode = toCountryCode;
    }

    public java.lang.String getToEMail() {
        return toEMail;
    }

    public void setToEMail(java.lang.String toEMail) {
        this.toEMail = toEMail;
    }

    public java.lang.String getToPhone() {
        return toPhone;
    }

    public void setToPhone(java.lang.String toPhone) {
        this.toPhone = toPhone;
    }
}
