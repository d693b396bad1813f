/* Stand-in for Axis 1.4's bean ClientDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class ClientDetail {
    private String accountNumber;
    private String clientProductId;
    private String clientProductVersion;
    private String meterNumber;

    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public void setClientProductId(String clientProductId) { this.clientProductId = clientProductId; }
    public void setClientProductVersion(String clientProductVersion) { this.clientProductVersion = clientProductVersion; }
    public String getMeterNumber() { return meterNumber; }
    public void setMeterNumber(String meterNumber) { this.meterNumber = meterNumber; }
}
