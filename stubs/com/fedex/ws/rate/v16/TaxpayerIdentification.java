/* Stand-in for Axis 1.4's bean TaxpayerIdentification from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * No getters, unlike Axis.
 */
public class TaxpayerIdentification {
    private String number;
    private TinType tinType;

    public void setNumber(String number) { this.number = number; }
    public void setTinType(TinType tinType) { this.tinType = tinType; }
}
