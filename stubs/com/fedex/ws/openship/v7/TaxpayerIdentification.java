/* Stand-in for Axis 1.4's bean TaxpayerIdentification from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class TaxpayerIdentification {
    private String number;
    private TinType tinType;

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public void setTinType(TinType tinType) { this.tinType = tinType; }
}
