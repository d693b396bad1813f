/* Stand-in for Axis 1.4's bean HoldAtLocationDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class HoldAtLocationDetail {
    private ContactAndAddress locationContactAndAddress;
    private FedExLocationType locationType;
    private String phoneNumber;

    public void setLocationContactAndAddress(ContactAndAddress locationContactAndAddress) { this.locationContactAndAddress = locationContactAndAddress; }
    public void setLocationType(FedExLocationType locationType) { this.locationType = locationType; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
