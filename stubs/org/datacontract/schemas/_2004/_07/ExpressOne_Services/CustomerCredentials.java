/* Stand-in for Axis 1.4's bean CustomerCredentials
 * generated from Express 1's CustomerService web service (CustomerService.svc, data contract schemas.datacontract.org/2004/07/ExpressOne.Services), which no registry serves: the members used here (no member is read in the core; the start reads the account id and pass phrase, whose names are guesses). */
package org.datacontract.schemas._2004._07.ExpressOne_Services;

public class CustomerCredentials implements java.io.Serializable {
    private java.lang.String accountID;
    private java.lang.String passPhrase;

    public CustomerCredentials() {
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
