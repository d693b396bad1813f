/* Stand-in for Axis 1.4's bean RecipientCustomsId from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class RecipientCustomsId {
    private RecipientCustomsIdType type;
    private String value;

    public RecipientCustomsId() {
    }

    public RecipientCustomsId(RecipientCustomsIdType type, String value) {
        this.type = type;
        this.value = value;
    }

}
