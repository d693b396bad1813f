/* Stand-in for Axis 1.4's bean AddOnV4
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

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
