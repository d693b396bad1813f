/* Stand-in for Axis 1.4's bean ClientDetail from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class ClientDetail {
    private String accountNumber;
    private String meterNumber;
    private String clientProductId;
    private String clientProductVersion;
    private String integratorId;
    private String region;
    private String localization;

    public ClientDetail() {
    }

    public ClientDetail(String accountNumber, String meterNumber, String clientProductId, String clientProductVersion, String integratorId, String region, String localization) {
        this.accountNumber = accountNumber;
        this.meterNumber = meterNumber;
        this.clientProductId = clientProductId;
        this.clientProductVersion = clientProductVersion;
        this.integratorId = integratorId;
        this.region = region;
        this.localization = localization;
    }

    public String getAccountNumber() { return accountNumber; }
    public String getMeterNumber() { return meterNumber; }
}
