/* Stand-in for Axis 1.4's enumeration AddOnTypeV4
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Unlike the Axis-generated enumeration, this stub has no readResolve, so a deserialized copy is a
 * separate object that equals, which compares identity, never matches to its constant.
 */
public class AddOnTypeV4 implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected AddOnTypeV4(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _US_A_DC = "US-A-DC";
    public static final java.lang.String _US_A_SC = "US-A-SC";
    public static final java.lang.String _US_A_SR = "US-A-SR";
    public static final java.lang.String _SC_A_HP = "SC-A-HP";
    public static final java.lang.String _SC_A_INS = "SC-A-INS";

    public static final AddOnTypeV4 US_A_DC = new AddOnTypeV4(_US_A_DC);
    public static final AddOnTypeV4 US_A_SC = new AddOnTypeV4(_US_A_SC);
    public static final AddOnTypeV4 US_A_SR = new AddOnTypeV4(_US_A_SR);
    public static final AddOnTypeV4 SC_A_HP = new AddOnTypeV4(_SC_A_HP);
    public static final AddOnTypeV4 SC_A_INS = new AddOnTypeV4(_SC_A_INS);

    public java.lang.String getValue() {
        return _value_;
    }

    public static AddOnTypeV4 fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        AddOnTypeV4 enumeration = (AddOnTypeV4) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static AddOnTypeV4 fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
