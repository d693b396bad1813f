/* Stand-in for Axis 1.4's bean Address from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

/**
 * Unlike the Axis bean, this stub has no all-fields constructor and no indexed setter for
 * streetLines. It also has no field-by-field equals or hashCode, so instances compare by identity.
 */
public class Address {
    private String city;
    private String countryCode;
    private String postalCode;
    private Boolean residential;
    private String stateOrProvinceCode;
    private String[] streetLines;

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public Boolean getResidential() { return residential; }
    public void setResidential(Boolean residential) { this.residential = residential; }
    public String getStateOrProvinceCode() { return stateOrProvinceCode; }
    public void setStateOrProvinceCode(String stateOrProvinceCode) { this.stateOrProvinceCode = stateOrProvinceCode; }
    public String[] getStreetLines() { return streetLines; }
    public void setStreetLines(String[] streetLines) { this.streetLines = streetLines; }
    public String getStreetLines(int i) { return this.streetLines[i]; }
}
