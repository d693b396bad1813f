/* Stand-in for Axis 1.4's bean ParsedContactAndAddress from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * No getAddress or setters, unlike Axis.
 */
public class ParsedContactAndAddress {
    private ParsedContact contact;
    private Address address;

    public ParsedContactAndAddress() {
    }

    public ParsedContactAndAddress(ParsedContact contact, Address address) {
        this.contact = contact;
        this.address = address;
    }

    public ParsedContact getContact() { return contact; }
}
