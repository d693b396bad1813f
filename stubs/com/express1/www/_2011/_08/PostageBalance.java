/* Stand-in for Axis 1.4's bean PostageBalance
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

public class PostageBalance implements java.io.Serializable {
    private java.math.BigDecimal availablePostage;
    private java.math.BigDecimal controlTotal;

    public PostageBalance() {
    }

    public java.math.BigDecimal getAvailablePostage() {
        return availablePostage;
    }

    public void setAvailablePostage(java.math.BigDecimal availablePostage) {
        this.availablePostage = availablePostage;
    }

    public java.math.BigDecimal getControlTotal() {
        return controlTotal;
    }

    public void setControlTotal(java.math.BigDecimal controlTotal) {
        this.controlTotal = controlTotal;
    }
}
