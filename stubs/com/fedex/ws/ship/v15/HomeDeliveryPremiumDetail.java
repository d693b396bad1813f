/* Stand-in for Axis 1.4's bean HomeDeliveryPremiumDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class HomeDeliveryPremiumDetail {
    private java.util.Date date;
    private HomeDeliveryPremiumType homeDeliveryPremiumType;
    private String phoneNumber;

    public void setDate(java.util.Date date) { this.date = date; }
    public void setHomeDeliveryPremiumType(HomeDeliveryPremiumType homeDeliveryPremiumType) { this.homeDeliveryPremiumType = homeDeliveryPremiumType; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
