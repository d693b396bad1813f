/* Stand-in for Axis 1.4's bean AddressToValidate from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class AddressToValidate {
    private Address address;
    private String addressId;
    private String companyName;

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public String getAddressId() { return addressId; }
    public void setAddressId(String addressId) { this.addressId = addressId; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
}
