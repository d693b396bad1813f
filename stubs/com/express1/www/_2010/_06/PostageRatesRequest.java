/* Stand-in for Axis 1.4's bean PostageRatesRequest
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here (the names of the 7th and 10th arguments, null and 0 in the caller, are guesses). */
package com.express1.www._2010._06;

/**
 * Unlike the generated Axis 1.4 bean, this stub does not override equals or hashCode, so two
 * requests with identical fields are unequal and hash by identity. It also has no static type
 * description or serializer and deserializer getters.
 */
public class PostageRatesRequest implements java.io.Serializable {
    private java.lang.String requesterID;
    private CertifiedIntermediary certifiedIntermediary;
    private java.lang.String mailClass;
    private double weightOz;
    private java.lang.String mailpieceShape;
    private Dimensions mailpieceDimensions;
    private java.lang.String machinable;
    private SpecialServices services;
    private double CODAmount;
    private int dateAdvance;
    private double value;
    private java.lang.String fromPostalCode;
    private java.lang.String toPostalCode;
    private java.lang.String toCountry;
    private java.lang.String toCountryCode;

    public PostageRatesRequest() {
    }

    public PostageRatesRequest(java.lang.String requesterID, CertifiedIntermediary certifiedIntermediary, java.lang.String mailClass, double weightOz, java.lang.String mailpieceShape, Dimensions mailpieceDimensions, java.lang.String machinable, SpecialServices services, double CODAmount, int dateAdvance, double value, java.lang.String fromPostalCode, java.lang.String toPostalCode, java.lang.String toCountry, java.lang.String toCountryCode) {
        this.requesterID = requesterID;
        this.certifiedIntermediary = certifiedIntermediary;
        this.mailClass = mailClass;
        this.weightOz = weightOz;
        this.mailpieceShape = mailpieceShape;
        this.mailpieceDimensions = mailpieceDimensions;
        this.machinable = machinable;
        this.services = services;
        this.CODAmount = CODAmount;
        this.dateAdvance = dateAdvance;
        this.value = value;
        this.fromPostalCode = fromPostalCode;
        this.toPostalCode = toPostalCode;
        this.toCountry = toCountry;
        this.toCountryCode = toCountryCode;
    }

    public java.lang.String getRequesterID() {
        return requesterID;
    }

    public void setRequesterID(java.lang.String requesterID) {
        this.requesterID = requesterID;
    }

    public CertifiedIntermediary getCertifiedIntermediary() {
        return certifiedIntermediary;
    }

    public void setCertifiedIntermediary(CertifiedIntermediary certifiedIntermediary) {
        this.certifiedIntermediary = certifiedIntermediary;
    }

    public java.lang.String getMailClass() {
        return mailClass;
    }

    public void setMailClass(java.lang.String mailClass) {
        this.mailClass = mailClass;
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

    public Dimensions getMailpieceDimensions() {
        return mailpieceDimensions;
    }

    public void setMailpieceDimensions(Dimensions mailpieceDimensions) {
        this.mailpieceDimensions = mailpieceDimensions;
    }

    public java.lang.String getMachinable() {
        return machinable;
    }

    public void setMachinable(java.lang.String machinable) {
        this.machinable = machinable;
    }

    public SpecialServices getServices() {
        return services;
    }

    public void setServices(SpecialServices services) {
        this.services = services;
    }

    public double getCODAmount() {
        return CODAmount;
    }

    public void setCODAmount(double CODAmount) {
        this.CODAmount = CODAmount;
    }

    public int getDateAdvance() {
        return dateAdvance;
    }

    public void setDateAdvance(int dateAdvance) {
        this.dateAdvance = dateAdvance;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public java.lang.String getFromPostalCode() {
        return fromPostalCode;
    }

    public void setFromPostalCode(java.lang.String fromPostalCode) {
        this.fromPostalCode = fromPostalCode;
    }

    public java.lang.String getToPostalCode() {
        return toPostalCode;
    }

    public void setToPostalCode(java.lang.String toPostalCode) {
        this.toPostalCode = toPostalCode;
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
}
