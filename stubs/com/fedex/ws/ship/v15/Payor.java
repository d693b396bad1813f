/* Stand-in for Axis 1.4's bean Payor from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class Payor {
    private Party responsibleParty;

    public Payor() {
    }

    public Payor(Party responsibleParty) {
        this.responsibleParty = responsibleParty;
    }

}
