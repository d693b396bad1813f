/* Stand-in for Axis 1.4's bean Rma from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class Rma {
    private String reason;

    public Rma() {
    }

    public Rma(String reason) {
        this.reason = reason;
    }

}
