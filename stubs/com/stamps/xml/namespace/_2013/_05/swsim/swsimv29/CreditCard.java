/* Stand-in for Axis 1.4's bean CreditCard
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

/**
 * Unlike the Axis bean, which overrides equals and hashCode to compare its fields, this stub keeps
 * Object's identity equality.
 */
public class CreditCard implements java.io.Serializable {
    private CreditCardType creditCardType;
    private java.lang.String accountNumber;
    private java.util.Calendar expirationDate;
    private Address billingAddress;

    public CreditCard() {
    }

    public CreditCardType getCreditCardType() {
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType) {
        this.creditCardType = creditCardType;
    }

    public java.lang.String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(java.lang.String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public java.util.Calendar getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(java.util.Calendar expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }
}
