/* Stand-in for Axis 1.4's bean Contact from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * No accessors, unlike the Axis bean's getters and setters.
 */
public class Contact {
    private String personName;
    private String companyName;
    private String phoneNumber;
    private String phoneExtension;
    private String pagerNumber;
    private String faxNumber;
    private String title;
    private String eMailAddress;

    public Contact() {
    }

    public Contact(String personName, String companyName, String phoneNumber, String phoneExtension, String pagerNumber, String faxNumber, String title, String eMailAddress) {
        this.personName = personName;
        this.companyName = companyName;
        this.phoneNumber = phoneNumber;
        this.phoneExtension = phoneExtension;
        this.pagerNumber = pagerNumber;
        this.faxNumber = faxNumber;
        this.title = title;
        this.eMailAddress = eMailAddress;
    }

}
