/* Stand-in for Axis 1.4's bean Payment from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class Payment {
    private PaymentType paymentType;
    private Payor payor;

    public Payment() {
    }

    public Payment(PaymentType paymentType, Payor payor) {
        this.paymentType = paymentType;
        this.payor = payor;
    }

}
