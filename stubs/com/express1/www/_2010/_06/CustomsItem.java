/* Stand-in for Axis 1.4's bean CustomsItem
 * generated from Express 1's EwsLabelService web service (EwsLabelService.svc, namespace www.express1.com/2010/06), which no registry serves: the members used here. */
package com.express1.www._2010._06;

/**
 * equals and hashCode are Object's in this stub, unlike the Axis 1.4 generated bean, which
 * compares and hashes its fields.
 */
public class CustomsItem implements java.io.Serializable {
    private java.lang.String description;
    private int quantity;
    private java.math.BigDecimal weight;
    private java.math.BigDecimal value;
    private java.lang.String HSTariffNumber;
    private java.lang.String countryOfOrigin;

    public CustomsItem() {
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public java.math.BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(java.math.BigDecimal weight) {
        this.weight = weight;
    }

    public java.math.BigDecimal getValue() {
        return value;
    }

    public void setValue(java.math.BigDecimal value) {
        this.value = value;
    }

    public java.lang.String getHSTariffNumber() {
        return HSTariffNumber;
    }

    public void setHSTariffNumber(java.lang.String HSTariffNumber) {
        this.HSTariffNumber = HSTariffNumber;
    }

    public java.lang.String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(java.lang.String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }
}
