/* Stand-in for Axis 1.4's enumeration ImageType
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Axis's generated enumeration has readResolve; this stub has none, so a deserialized ImageType is
 * a new object that identity-based equals never matches.
 */
public class ImageType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected ImageType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Png = "Png";
    public static final java.lang.String _Pdf = "Pdf";

    public static final ImageType Png = new ImageType(_Png);
    public static final ImageType Pdf = new ImageType(_Pdf);

    public java.lang.String getValue() {
        return _value_;
    }

    public static ImageType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        ImageType enumeration = (ImageType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static ImageType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
