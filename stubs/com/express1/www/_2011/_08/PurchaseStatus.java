/* Stand-in for Axis 1.4's enumeration PurchaseStatus
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Four shared instances, compared by identity and looked up by their string in a static table.
 * Unlike Axis 1.4's generated enumeration, this stub has no readResolve, so a Java-deserialized
 * status is a new object that equals none of the constants.
 */
public class PurchaseStatus implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected PurchaseStatus(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Pending = "Pending";
    public static final java.lang.String _Processing = "Processing";
    public static final java.lang.String _Success = "Success";
    public static final java.lang.String _Rejected = "Rejected";

    public static final PurchaseStatus Pending = new PurchaseStatus(_Pending);
    public static final PurchaseStatus Processing = new PurchaseStatus(_Processing);
    public static final PurchaseStatus Success = new PurchaseStatus(_Success);
    public static final PurchaseStatus Rejected = new PurchaseStatus(_Rejected);

    public java.lang.String getValue() {
        return _value_;
    }

    public static PurchaseStatus fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        PurchaseStatus enumeration = (PurchaseStatus) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static PurchaseStatus fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
