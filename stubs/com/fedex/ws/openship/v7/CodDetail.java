/* Stand-in for Axis 1.4's bean CodDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class CodDetail {
    private Money codCollectionAmount;
    private Party codRecipient;
    private CodCollectionType collectionType;

    public void setCodCollectionAmount(Money codCollectionAmount) { this.codCollectionAmount = codCollectionAmount; }
    public void setCodRecipient(Party codRecipient) { this.codRecipient = codRecipient; }
    public void setCollectionType(CodCollectionType collectionType) { this.collectionType = collectionType; }
}
