/* Stand-in for Axis 1.4's enumeration NonDeliveryOption
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Unlike the Axis-generated enumeration, this stub lacks readResolve, so a deserialized
 * NonDeliveryOption is a fresh object that the identity-based equals never matches.
 */
public class NonDeliveryOption implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected NonDeliveryOption(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Undefined = "Undefined";
    public static final java.lang.String _Return = "Return";
    public static final java.lang.String _Abandon = "Abandon";

    public static final NonDeliveryOption Undefined = new NonDeliveryOption(_Undefined);
    public static final NonDeliveryOption Return = new NonDeliveryOption(_Return);
    public static final NonDeliveryOption Abandon = new NonDeliveryOption(_Abandon);

    public java.lang.String getValue() {
        return _value_;
    }

    public static NonDeliveryOption fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        NonDeliveryOption enumeration = (NonDeliveryOption) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static NonDeliveryOption fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
