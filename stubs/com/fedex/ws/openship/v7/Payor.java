/* Stand-in for Axis 1.4's bean Payor from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class Payor {
    private Party responsibleParty;
    private String accountNumber;

    public Payor() {
    }

    /**
     * No getters here, unlike the Axis bean.
     */
    public Payor(Party responsibleParty, String accountNumber) {
        this.responsibleParty = responsibleParty;
        this.accountNumber = accountNumber;
    }

}
