/* Stand-in for Axis 1.4's enumeration ServiceType
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

/**
 * Nine shared instances, each registered under its hyphenated code, such as "US-FC", which
 * fromValue needs exactly. Unlike Axis 1.4's generated enumeration, this stub has no readResolve,
 * so a Java-deserialized service type is a new object that equals none of the constants, since
 * equals compares identity.
 */
public class ServiceType implements java.io.Serializable {
    private java.lang.String _value_;
    private static java.util.HashMap _table_ = new java.util.HashMap();

    protected ServiceType(java.lang.String value) {
        _value_ = value;
        _table_.put(_value_, this);
    }

    public static final java.lang.String _US_FC = "US-FC";
    public static final java.lang.String _US_MM = "US-MM";
    public static final java.lang.String _US_PS = "US-PS";
    public static final java.lang.String _US_PM = "US-PM";
    public static final java.lang.String _US_XM = "US-XM";
    public static final java.lang.String _US_LM = "US-LM";
    public static final java.lang.String _US_FCI = "US-FCI";
    public static final java.lang.String _US_PMI = "US-PMI";
    public static final java.lang.String _US_EMI = "US-EMI";

    public static final ServiceType US_FC = new ServiceType(_US_FC);
    public static final ServiceType US_MM = new ServiceType(_US_MM);
    public static final ServiceType US_PS = new ServiceType(_US_PS);
    public static final ServiceType US_PM = new ServiceType(_US_PM);
    public static final ServiceType US_XM = new ServiceType(_US_XM);
    public static final ServiceType US_LM = new ServiceType(_US_LM);
    public static final ServiceType US_FCI = new ServiceType(_US_FCI);
    public static final ServiceType US_PMI = new ServiceType(_US_PMI);
    public static final ServiceType US_EMI = new ServiceType(_US_EMI);

    public java.lang.String getValue() {
        return _value_;
    }

    public static ServiceType fromValue(java.lang.String value) throws java.lang.IllegalArgumentException {
        ServiceType enumeration = (ServiceType) _table_.get(value);
        if (enumeration == null) throw new java.lang.IllegalArgumentException();
        return enumeration;
    }

    public static ServiceType fromString(java.lang.String value) throws java.lang.IllegalArgumentException {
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
