/* Stand-in for Axis 1.4's bean ReturnEMailDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class ReturnEMailDetail {
    /**
     * No getter, unlike the Axis bean.
     */
    private String merchantPhoneNumber;

    public void setMerchantPhoneNumber(String merchantPhoneNumber) { this.merchantPhoneNumber = merchantPhoneNumber; }
}
