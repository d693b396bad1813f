/* Stand-in for Axis 1.4's bean CustomerReference from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class CustomerReference {
    private CustomerReferenceType customerReferenceType;
    private String value;

    public CustomerReference() {
    }

    public CustomerReference(CustomerReferenceType customerReferenceType, String value) {
        this.customerReferenceType = customerReferenceType;
        this.value = value;
    }

}
