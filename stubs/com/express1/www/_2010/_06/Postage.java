/* Stand-in for Axis 1.4's bean Postage
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here (the Postage element of a PostagePrice; its name is not known). */
package com.express1.www._2010._06;

public class Postage implements java.io.Serializable {
    private java.math.BigDecimal totalAmount;
    private java.lang.String mailService;

    public Postage() {
    }

    public java.math.BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(java.math.BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public java.lang.String getMailService() {
        return mailService;
    }

    public void setMailService(java.lang.String mailService) {
        this.mailService = mailService;
    }
}
