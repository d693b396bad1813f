/* Stand-in for Axis 1.4's bean PostagePrice
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

public class PostagePrice implements java.io.Serializable {
    private java.lang.String mailClass;
    private java.math.BigDecimal totalAmount;
    private Postage postage;
    private Fees fees;

    public PostagePrice() {
    }

    public java.lang.String getMailClass() {
        return mailClass;
    }

    public void setMailClass(java.lang.String mailClass) {
        this.mailClass = mailClass;
    }

    public java.math.BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(java.math.BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Postage getPostage() {
        return postage;
    }

    public void setPostage(Postage postage) {
        this.postage = postage;
    }

    public Fees getFees() {
        return fees;
    }

    public void setFees(Fees fees) {
        this.fees = fees;
    }
}
