/* Stand-in for Axis 1.4's enumeration CodewordType
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class CodewordType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected CodewordType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _MothersMaidenName = "MothersMaidenName";
    public static final java.lang.String _PetsName = "PetsName";
    public static final java.lang.String _BirthCity = "BirthCity";
    public static final java.lang.String _Last4SocialSecurityNumber = "Last4SocialSecurityNumber";
    public static final java.lang.String _Last4DriversLicense = "Last4DriversLicense";

    public static final CodewordType MothersMaidenName = new CodewordType(_MothersMaidenName);
    public static final CodewordType PetsName = new CodewordType(_PetsName);
    public static final CodewordType BirthCity = new CodewordType(_BirthCity);
    public static final CodewordType Last4SocialSecurityNumber = new CodewordType(_Last4SocialSecurityNumber);
    public static final CodewordType Last4DriversLicense = new CodewordType(_Last4DriversLicense);

    public java.lang.String getValue() {
        return _value_;
    }

    public static CodewordType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        CodewordType enumeration = (CodewordType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static CodewordType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Equality is identity, and this stub has no readResolve, unlike the Axis-generated
     * enumeration, so a deserialised instance would equal none of the five constants.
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
