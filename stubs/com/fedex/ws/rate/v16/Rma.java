/* Stand-in for Axis 1.4's bean Rma from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class Rma {
    /**
     * No getReason here, unlike the Axis bean.
     */
    private String reason;

    public Rma() {
    }

    public Rma(String reason) {
        this.reason = reason;
    }

}
