/* Stand-in for Axis 1.4's bean Party from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Equality here is identity, while Axis beans compare every field.
 */
public class Party {
    private String accountNumber;
    private TaxpayerIdentification[] tins;
    private Contact contact;
    private Address address;

    public Party() {
    }

    public Party(String accountNumber, TaxpayerIdentification[] tins, Contact contact, Address address) {
        this.accountNumber = accountNumber;
        this.tins = tins;
        this.contact = contact;
        this.address = address;
    }

    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public void setTins(TaxpayerIdentification[] tins) { this.tins = tins; }
    public void setContact(Contact contact) { this.contact = contact; }
    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
}
