/* Stand-in for Axis 1.4's bean Party from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * No accessors, unlike Axis.
 */
public class Party {
    private String accountNumber;
    private Contact contact;
    private Address address;

    public Party() {
    }

    public Party(String accountNumber, Contact contact, Address address) {
        this.accountNumber = accountNumber;
        this.contact = contact;
        this.address = address;
    }

}
