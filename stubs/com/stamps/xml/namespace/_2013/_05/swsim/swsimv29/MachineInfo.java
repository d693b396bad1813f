/* Stand-in for Axis 1.4's bean MachineInfo
 * generated from Stamps.com's SWSIM v29 web service (swsimv29.asmx), which no registry serves: the members used here. */
package com.stamps.xml.namespace._2013._05.swsim.swsimv29;

/**
 * Equality here is identity, unlike Axis.
 */
public class MachineInfo implements java.io.Serializable {
    private java.lang.String ipAddress;

    public MachineInfo() {
    }

    public java.lang.String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(java.lang.String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
