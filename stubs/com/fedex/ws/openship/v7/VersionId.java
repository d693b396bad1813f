/* Stand-in for Axis 1.4's bean VersionId from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class VersionId {
    private String serviceId;
    private int major;
    private int intermediate;
    private int minor;

    public VersionId() {
    }

    public VersionId(String serviceId, int major, int intermediate, int minor) {
        this.serviceId = serviceId;
        this.major = major;
        this.intermediate = intermediate;
        this.minor = minor;
    }

    public String getServiceId() { return serviceId; }
    public int getMajor() { return major; }
}
