/* Stand-in for Axis 1.4's bean CertifiedIntermediary
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

public class CertifiedIntermediary implements java.io.Serializable {
    private java.lang.String accountID;
    private java.lang.String passPhrase;
    private java.math.BigDecimal postageBalance;

    public CertifiedIntermediary() {
    }

    public CertifiedIntermediary(java.lang.String accountID, java.lang.String passPhrase) {
        this.accountID = accountID;
        this.passPhrase = passPhrase;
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

    public java.math.BigDecimal getPostageBalance() {
        return postageBalance;
    }

    public void setPostageBalance(java.math.BigDecimal postageBalance) {
        this.postageBalance = postageBalance;
    }
}
