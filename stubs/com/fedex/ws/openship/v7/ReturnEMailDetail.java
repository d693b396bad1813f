/* Stand-in for Axis 1.4's bean ReturnEMailDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ReturnEMailDetail {
    private String merchantPhoneNumber;

    public void setMerchantPhoneNumber(String merchantPhoneNumber) { this.merchantPhoneNumber = merchantPhoneNumber; }
}
