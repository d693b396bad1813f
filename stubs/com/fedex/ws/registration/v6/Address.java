/* Stand-in for Axis 1.4's bean Address from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * Only postalCode has a getter, unlike Axis.
 */
public class Address {
    private String city;
    private String countryCode;
    private String postalCode;
    private String stateOrProvinceCode;
    private String[] streetLines;

    public void setCity(String city) { this.city = city; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public void setStateOrProvinceCode(String stateOrProvinceCode) { this.stateOrProvinceCode = stateOrProvinceCode; }
    public void setStreetLines(String[] streetLines) { this.streetLines = streetLines; }
}
