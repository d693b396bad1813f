/* Stand-in for Axis 1.4's bean CustomerReference from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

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
