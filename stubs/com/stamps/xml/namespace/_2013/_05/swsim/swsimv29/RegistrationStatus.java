/* Stand-in for Axis 1.4's enumeration RegistrationStatus
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class RegistrationStatus implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected RegistrationStatus(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Success = "Success";
    public static final java.lang.String _Fail = "Fail";

    public static final RegistrationStatus Success = new RegistrationStatus(_Success);
    public static final RegistrationStatus Fail = new RegistrationStatus(_Fail);

    public java.lang.String getValue() {
        return _value_;
    }

    public static RegistrationStatus fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        RegistrationStatus enumeration = (RegistrationStatus) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static RegistrationStatus fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Equality is identity; with no readResolve, unlike the Axis enumeration, a deserialised
     * instance equals neither constant.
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
