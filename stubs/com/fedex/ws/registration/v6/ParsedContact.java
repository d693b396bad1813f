/* Stand-in for Axis 1.4's bean ParsedContact from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * Only these three fields can be read, and none can be set after construction, unlike the Axis
 * bean's getter and setter for each field.
 */
public class ParsedContact {
    private ParsedPersonName personName;
    private String title;
    private String companyName;
    private String department;
    private String phoneExtension;
    private String phoneNumber;
    private String pagerNumber;
    private String faxNumber;
    private String tollFreePhoneNumber;
    private String eMailAddress;

    public ParsedContact() {
    }

    public ParsedContact(ParsedPersonName personName, String title, String companyName, String department, String phoneExtension, String phoneNumber, String pagerNumber, String faxNumber, String tollFreePhoneNumber, String eMailAddress) {
        this.personName = personName;
        this.title = title;
        this.companyName = companyName;
        this.department = department;
        this.phoneExtension = phoneExtension;
        this.phoneNumber = phoneNumber;
        this.pagerNumber = pagerNumber;
        this.faxNumber = faxNumber;
        this.tollFreePhoneNumber = tollFreePhoneNumber;
        this.eMailAddress = eMailAddress;
    }

    public ParsedPersonName getPersonName() { return personName; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getEMailAddress() { return eMailAddress; }
}
