/* Stand-in for Axis 1.4's bean CustomsLine
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Unlike the Axis-generated bean, this stub has no all-fields constructor and does not override
 * equals or hashCode, so two lines with equal fields compare unequal.
 */
public class CustomsLine implements java.io.Serializable {
    private java.lang.String description;
    private double quantity;
    private java.math.BigDecimal value;
    private java.lang.Double weightLb;
    private java.lang.Double weightOz;
    private java.lang.String hsTariffNumber;
    private java.lang.String countryOfOrigin;

    public CustomsLine() {
    }

    public java.lang.String getDescription() {
        return description;
    }

    public void setDescription(java.lang.String description) {
        this.description = description;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public java.math.BigDecimal getValue() {
        return value;
    }

    public void setValue(java.math.BigDecimal value) {
        this.value = value;
    }

    public java.lang.Double getWeightLb() {
        return weightLb;
    }

    public void setWeightLb(java.lang.Double weightLb) {
        this.weightLb = weightLb;
    }

    public java.lang.Double getWeightOz() {
        return weightOz;
    }

    public void setWeightOz(java.lang.Double weightOz) {
        this.weightOz = weightOz;
    }

    public java.lang.String getHSTariffNumber() {
        return hsTariffNumber;
    }

    public void setHSTariffNumber(java.lang.String hsTariffNumber) {
        this.hsTariffNumber = hsTariffNumber;
    }

    public java.lang.String getCountryOfOrigin() {
        return countryOfOrigin;
    }

    public void setCountryOfOrigin(java.lang.String countryOfOrigin) {
        this.countryOfOrigin = countryOfOrigin;
    }
}
