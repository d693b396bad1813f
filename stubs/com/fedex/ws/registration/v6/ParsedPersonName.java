/* Stand-in for Axis 1.4's bean ParsedPersonName from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

/**
 * No getFirstName, unlike Axis.
 */
public class ParsedPersonName {
    private String firstName;
    private String lastName;

    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
}
