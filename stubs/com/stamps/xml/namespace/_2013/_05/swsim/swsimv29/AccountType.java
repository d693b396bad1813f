/* Stand-in for Axis 1.4's enumeration AccountType
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

public class AccountType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected AccountType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _Individual = "Individual";
    public static final java.lang.String _HomeOffice = "HomeOffice";
    public static final java.lang.String _HomeBasedBusiness = "HomeBasedBusiness";
    public static final java.lang.String _OfficeBasedBusiness = "OfficeBasedBusiness";

    public static final AccountType Individual = new AccountType(_Individual);
    public static final AccountType HomeOffice = new AccountType(_HomeOffice);
    public static final AccountType HomeBasedBusiness = new AccountType(_HomeBasedBusiness);
    public static final AccountType OfficeBasedBusiness = new AccountType(_OfficeBasedBusiness);

    public java.lang.String getValue() {
        return _value_;
    }

    public static AccountType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        AccountType enumeration = (AccountType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static AccountType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
        return fromValue(value);
    }

    /**
     * Equality is identity, and this stub has no readResolve, unlike the Axis-generated
     * enumeration, so a deserialised instance would equal none of the constants.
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
