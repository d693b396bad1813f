/* Stand-in for Axis 1.4's bean TaxpayerIdentification from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class TaxpayerIdentification {
    private String number;
    private TinType tinType;

    public void setNumber(String number) { this.number = number; }
    public void setTinType(TinType tinType) { this.tinType = tinType; }
}
