/* Stand-in for Axis 1.4's bean AuthenticationInfo
 * generated from Express 1's InsuranceService web service (InsuranceService.svc, namespace www.express1.com/2010/10), which no registry serves: the members used here. */
package com.express1.www._2010._10;

public class AuthenticationInfo implements java.io.Serializable {
    private java.lang.String apiKey;
    private java.lang.String accountID;
    private java.lang.String passPhrase;

    public AuthenticationInfo() {
    }

    public java.lang.String getApiKey() {
        return apiKey;
    }

    public void setApiKey(java.lang.String apiKey) {
        this.apiKey = apiKey;
    }

    public java.lang.String getAccountID() {
        return accountID;
    }

    public void setAccountID(java.lang.String accountID) {
        this.accountID = accountID;
    }

    public java.lang.String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(java.lang.String passPhrase) {
        this.passPhrase = passPhrase;
    }
}
