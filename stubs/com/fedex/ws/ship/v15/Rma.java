/* Stand-in for Axis 1.4's bean Rma from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class Rma {
    private String reason;

    public Rma() {
    }

    public Rma(String reason) {
        this.reason = reason;
    }

}
