/* Stand-in for Axis 1.4's enumeration PaperSizeV1
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Values are shared instances compared by identity. Unlike Axis 1.4's generated enumeration, this
 * stub has no readResolve, so a Java-deserialized value equals no constant.
 */
public class PaperSizeV1 implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected PaperSizeV1(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Default = "Default";

    public static final PaperSizeV1 Default = new PaperSizeV1(_Default);

    public java.lang.String getValue() {
        return _value_;
    }

    public static PaperSizeV1 fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        PaperSizeV1 enumeration = (PaperSizeV1) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static PaperSizeV1 fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
