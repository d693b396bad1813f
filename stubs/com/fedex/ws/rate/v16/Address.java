/* Stand-in for Axis 1.4's bean Address from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Unlike the Axis 1.4 bean, this stub has no getters for streetLines, city, urbanizationCode or
 * countryName, and no setters for the last two, which only the constructor sets.
 */
public class Address {
    private String[] streetLines;
    private String city;
    private String stateOrProvinceCode;
    private String postalCode;
    private String urbanizationCode;
    private String countryCode;
    private String countryName;
    private Boolean residential;

    public Address() {
    }

    public Address(String[] streetLines, String city, String stateOrProvinceCode, String postalCode, String urbanizationCode, String countryCode, String countryName, Boolean residential) {
        this.streetLines = streetLines;
        this.city = city;
        this.stateOrProvinceCode = stateOrProvinceCode;
        this.postalCode = postalCode;
        this.urbanizationCode = urbanizationCode;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.residential = residential;
    }

    public void setStreetLines(String[] streetLines) { this.streetLines = streetLines; }
    public void setCity(String city) { this.city = city; }
    public String getStateOrProvinceCode() { return stateOrProvinceCode; }
    public void setStateOrProvinceCode(String stateOrProvinceCode) { this.stateOrProvinceCode = stateOrProvinceCode; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public Boolean getResidential() { return residential; }
    public void setResidential(Boolean residential) { this.residential = residential; }
}
