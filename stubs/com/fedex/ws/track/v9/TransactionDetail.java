/* Stand-in for Axis 1.4's bean TransactionDetail from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TransactionDetail {
    private String customerTransactionId;
    private String localizationCode;

    public TransactionDetail() {
    }

    public TransactionDetail(String customerTransactionId, String localizationCode) {
        this.customerTransactionId = customerTransactionId;
        this.localizationCode = localizationCode;
    }

}
