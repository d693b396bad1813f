/* Stand-in for Axis 1.4's enumeration PackageTypeV6
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * The Axis-generated enumeration defines readResolve to return the matching constant, but this
 * stub does not, so deserializing a PackageTypeV6 yields a new object that equals, which compares
 * identity, never matches to any constant.
 */
public class PackageTypeV6 implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected PackageTypeV6(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Postcard = "Postcard";
    public static final java.lang.String _Letter = "Letter";
    public static final java.lang.String _Large_Envelope_or_Flat = "Large Envelope or Flat";
    public static final java.lang.String _Thick_Envelope = "Thick Envelope";
    public static final java.lang.String _Package = "Package";
    public static final java.lang.String _Flat_Rate_Box = "Flat Rate Box";
    public static final java.lang.String _Small_Flat_Rate_Box = "Small Flat Rate Box";
    public static final java.lang.String _Large_Flat_Rate_Box = "Large Flat Rate Box";
    public static final java.lang.String _Flat_Rate_Envelope = "Flat Rate Envelope";
    public static final java.lang.String _Flat_Rate_Padded_Envelope = "Flat Rate Padded Envelope";
    public static final java.lang.String _Large_Package = "Large Package";
    public static final java.lang.String _Oversized_Package = "Oversized Package";
    public static final java.lang.String _Regional_Rate_Box_A = "Regional Rate Box A";
    public static final java.lang.String _Regional_Rate_Box_B = "Regional Rate Box B";
    public static final java.lang.String _Regional_Rate_Box_C = "Regional Rate Box C";
    public static final java.lang.String _Legal_Flat_Rate_Envelope = "Legal Flat Rate Envelope";
    public static final java.lang.String _Cubic = "Cubic";

    public static final PackageTypeV6 Postcard = new PackageTypeV6(_Postcard);
    public static final PackageTypeV6 Letter = new PackageTypeV6(_Letter);
    public static final PackageTypeV6 Large_Envelope_or_Flat = new PackageTypeV6(_Large_Envelope_or_Flat);
    public static final PackageTypeV6 Thick_Envelope = new PackageTypeV6(_Thick_Envelope);
    public static final PackageTypeV6 Package = new PackageTypeV6(_Package);
    public static final PackageTypeV6 Flat_Rate_Box = new PackageTypeV6(_Flat_Rate_Box);
    public static final PackageTypeV6 Small_Flat_Rate_Box = new PackageTypeV6(_Small_Flat_Rate_Box);
    public static final PackageTypeV6 Large_Flat_Rate_Box = new PackageTypeV6(_Large_Flat_Rate_Box);
    public static final PackageTypeV6 Flat_Rate_Envelope = new PackageTypeV6(_Flat_Rate_Envelope);
    public static final PackageTypeV6 Flat_Rate_Padded_Envelope = new PackageTypeV6(_Flat_Rate_Padded_Envelope);
    public static final PackageTypeV6 Large_Package = new PackageTypeV6(_Large_Package);
    public static final PackageTypeV6 Oversized_Package = new PackageTypeV6(_Oversized_Package);
    public static final PackageTypeV6 Regional_Rate_Box_A = new PackageTypeV6(_Regional_Rate_Box_A);
    public static final PackageTypeV6 Regional_Rate_Box_B = new PackageTypeV6(_Regional_Rate_Box_B);
    public static final PackageTypeV6 Regional_Rate_Box_C = new PackageTypeV6(_Regional_Rate_Box_C);
    public static final PackageTypeV6 Legal_Flat_Rate_Envelope = new PackageTypeV6(_Legal_Flat_Rate_Envelope);
    public static final PackageTypeV6 Cubic = new PackageTypeV6(_Cubic);

    public java.lang.String getValue() {
        return _value_;
    }

    public static PackageTypeV6 fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        PackageTypeV6 enumeration = (PackageTypeV6) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static PackageTypeV6 fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
