/* Stand-in for Axis 1.4's bean Commodity from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Every field here has a setter but no getter, and there is no equals, hashCode or type metadata,
 * unlike the generated Axis bean, so nothing can read a commodity's values back.
 */
public class Commodity {
    private String cIMarksAndNumbers;
    private String countryOfManufacture;
    private Money customsValue;
    private String description;
    private java.util.Date exportLicenseExpirationDate;
    private String exportLicenseNumber;
    private String harmonizedCode;
    private NaftaCommodityDetail naftaDetail;
    private org.apache.axis.types.NonNegativeInteger numberOfPieces;
    private java.math.BigDecimal quantity;
    private String quantityUnits;
    private Money unitPrice;
    private Weight weight;

    public void setCIMarksAndNumbers(String cIMarksAndNumbers) { this.cIMarksAndNumbers = cIMarksAndNumbers; }
    public void setCountryOfManufacture(String countryOfManufacture) { this.countryOfManufacture = countryOfManufacture; }
    public void setCustomsValue(Money customsValue) { this.customsValue = customsValue; }
    public void setDescription(String description) { this.description = description; }
    public void setExportLicenseExpirationDate(java.util.Date exportLicenseExpirationDate) { this.exportLicenseExpirationDate = exportLicenseExpirationDate; }
    public void setExportLicenseNumber(String exportLicenseNumber) { this.exportLicenseNumber = exportLicenseNumber; }
    public void setHarmonizedCode(String harmonizedCode) { this.harmonizedCode = harmonizedCode; }
    public void setNaftaDetail(NaftaCommodityDetail naftaDetail) { this.naftaDetail = naftaDetail; }
    public void setNumberOfPieces(org.apache.axis.types.NonNegativeInteger numberOfPieces) { this.numberOfPieces = numberOfPieces; }
    public void setQuantity(java.math.BigDecimal quantity) { this.quantity = quantity; }
    public void setQuantityUnits(String quantityUnits) { this.quantityUnits = quantityUnits; }
    public void setUnitPrice(Money unitPrice) { this.unitPrice = unitPrice; }
    public void setWeight(Weight weight) { this.weight = weight; }
}
