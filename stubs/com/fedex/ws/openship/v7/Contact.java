/* Stand-in for Axis 1.4's bean Contact from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class Contact {
    private String companyName;
    private String eMailAddress;
    private String personName;
    private String phoneNumber;

    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public void setEMailAddress(String eMailAddress) { this.eMailAddress = eMailAddress; }
    public void setPersonName(String personName) { this.personName = personName; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
