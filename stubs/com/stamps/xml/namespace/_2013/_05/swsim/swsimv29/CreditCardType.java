/* Stand-in for Axis 1.4's enumeration CreditCardType
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class CreditCardType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected CreditCardType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Visa = "Visa";
    public static final java.lang.String _MasterCard = "MasterCard";
    public static final java.lang.String _AmericanExpress = "AmericanExpress";
    public static final java.lang.String _Discover = "Discover";

    public static final CreditCardType Visa = new CreditCardType(_Visa);
    public static final CreditCardType MasterCard = new CreditCardType(_MasterCard);
    public static final CreditCardType AmericanExpress = new CreditCardType(_AmericanExpress);
    public static final CreditCardType Discover = new CreditCardType(_Discover);

    public java.lang.String getValue() {
        return _value_;
    }

    public static CreditCardType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        CreditCardType enumeration = (CreditCardType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static CreditCardType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Equality is identity, and this stub has no readResolve, unlike the Axis-generated
     * enumeration, so a deserialised instance equals no constant.
     */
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
