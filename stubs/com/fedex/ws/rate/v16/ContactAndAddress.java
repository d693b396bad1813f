/* Stand-in for Axis 1.4's bean ContactAndAddress from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ContactAndAddress {
    private Contact contact;
    private Address address;

    public ContactAndAddress() {
    }

    public ContactAndAddress(Contact contact, Address address) {
        this.contact = contact;
        this.address = address;
    }

}
