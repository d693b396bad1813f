/* Stand-in for Axis 1.4's bean AddOnV4
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class AddOnV4 implements java.io.Serializable {
    private java.math.BigDecimal amount;
    private AddOnTypeV4 addOnType;

    public AddOnV4() {
    }

    public java.math.BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(java.math.BigDecimal amount) {
        this.amount = amount;
    }

    public AddOnTypeV4 getAddOnType() {
        return addOnType;
    }

    public void setAddOnType(AddOnTypeV4 addOnType) {
        this.addOnType = addOnType;
    }
}
