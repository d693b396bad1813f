/* Stand-in for Axis 1.4's bean Weight from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * No setters, unlike Axis.
 */
public class Weight {
    private WeightUnits units;
    private java.math.BigDecimal value;

    public Weight() {
    }

    public Weight(WeightUnits units, java.math.BigDecimal value) {
        this.units = units;
        this.value = value;
    }

    public WeightUnits getUnits() { return units; }
    public java.math.BigDecimal getValue() { return value; }
}
