/* Stand-in for Axis 1.4's bean Contact from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class Contact {
    private String companyName;
    private String eMailAddress;
    private String personName;
    private String phoneNumber;

    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setEMailAddress(String eMailAddress) { this.eMailAddress = eMailAddress; }
    public String getPersonName() { return personName; }
    public void setPersonName(String personName) { this.personName = personName; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
