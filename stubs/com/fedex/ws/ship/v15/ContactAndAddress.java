/* Stand-in for Axis 1.4's bean ContactAndAddress from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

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
