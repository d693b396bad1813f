/* Stand-in for Axis 1.4's bean PostageBalance
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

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
