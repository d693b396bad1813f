/* Stand-in for Axis 1.4's enumeration ResidentialDeliveryIndicatorType
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Three shared instances, compared by identity and looked up by their string in a static table.
 * Unlike Axis 1.4's generated enumeration, this stub has no readResolve, so a Java-deserialized
 * indicator is a new object equal to none of the constants.
 */
public class ResidentialDeliveryIndicatorType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected ResidentialDeliveryIndicatorType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Yes = "Yes";
    public static final java.lang.String _No = "No";
    public static final java.lang.String _Unknown = "Unknown";

    public static final ResidentialDeliveryIndicatorType Yes = new ResidentialDeliveryIndicatorType(_Yes);
    public static final ResidentialDeliveryIndicatorType No = new ResidentialDeliveryIndicatorType(_No);
    public static final ResidentialDeliveryIndicatorType Unknown = new ResidentialDeliveryIndicatorType(_Unknown);

    public java.lang.String getValue() {
        return _value_;
    }

    public static ResidentialDeliveryIndicatorType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        ResidentialDeliveryIndicatorType enumeration = (ResidentialDeliveryIndicatorType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static ResidentialDeliveryIndicatorType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }

    public boolean equals(java.lang.Object obj) {
        return (obj == this);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public java.lang.String toString() {
        return _value_;
    }
}
