/* Stand-in for Axis 1.4's bean ProposedAddressDetail from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

public class ProposedAddressDetail {
    private Address address;
    private AddressValidationChangeType[] changes;
    private ResidentialStatusType residentialStatus;
    private int score;

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public AddressValidationChangeType[] getChanges() { return changes; }
    public void setChanges(AddressValidationChangeType[] changes) { this.changes = changes; }
    public ResidentialStatusType getResidentialStatus() { return residentialStatus; }
    public void setResidentialStatus(ResidentialStatusType residentialStatus) { this.residentialStatus = residentialStatus; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
