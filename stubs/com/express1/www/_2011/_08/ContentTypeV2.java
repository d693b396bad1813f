/* Stand-in for Axis 1.4's enumeration ContentTypeV2
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * The Axis-generated enumeration defines readResolve, but this stub does not, so deserializing a
 * ContentTypeV2 gives a new object that the identity-based equals never matches to its constant.
 */
public class ContentTypeV2 implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected ContentTypeV2(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Commercial_Sample = "Commercial Sample";
    public static final java.lang.String _Gift = "Gift";
    public static final java.lang.String _Document = "Document";
    public static final java.lang.String _Returned_Goods = "Returned Goods";
    public static final java.lang.String _Other = "Other";

    public static final ContentTypeV2 Commercial_Sample = new ContentTypeV2(_Commercial_Sample);
    public static final ContentTypeV2 Gift = new ContentTypeV2(_Gift);
    public static final ContentTypeV2 Document = new ContentTypeV2(_Document);
    public static final ContentTypeV2 Returned_Goods = new ContentTypeV2(_Returned_Goods);
    public static final ContentTypeV2 Other = new ContentTypeV2(_Other);

    public java.lang.String getValue() {
        return _value_;
    }

    public static ContentTypeV2 fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        ContentTypeV2 enumeration = (ContentTypeV2) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static ContentTypeV2 fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
