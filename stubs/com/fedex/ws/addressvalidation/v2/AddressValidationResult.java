/* Stand-in for Axis 1.4's bean AddressValidationResult from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class AddressValidationResult {
    private String addressId;
    private ProposedAddressDetail[] proposedAddressDetails;

    public String getAddressId() { return addressId; }
    public void setAddressId(String addressId) { this.addressId = addressId; }
    public ProposedAddressDetail[] getProposedAddressDetails() { return proposedAddressDetails; }
    public void setProposedAddressDetails(ProposedAddressDetail[] proposedAddressDetails) { this.proposedAddressDetails = proposedAddressDetails; }
}
