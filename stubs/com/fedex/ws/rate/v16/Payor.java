/* Stand-in for Axis 1.4's bean Payor from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

public class Payor {
    private Party responsibleParty;

    public Payor() {
    }

    public Payor(Party responsibleParty) {
        this.responsibleParty = responsibleParty;
    }

}
