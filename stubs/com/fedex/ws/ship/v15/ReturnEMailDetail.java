/* Stand-in for Axis 1.4's bean ReturnEMailDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ReturnEMailDetail {
    private String merchantPhoneNumber;

    public void setMerchantPhoneNumber(String merchantPhoneNumber) { this.merchantPhoneNumber = merchantPhoneNumber; }
}
