/* Stand-in for Axis 1.4's bean GroundCloseReply from FedEx's Close Service v3 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.close.v3;

/**
 * Unlike the generated Axis bean, this stub has no equals, hashCode or type metadata, so replies
 * compare by identity.
 */
public class GroundCloseReply {
    private byte[] codReport;
    private byte[] hazMatCertificate;
    private ManifestFile manifest;
    private byte[] multiweightReport;
    private NotificationSeverityType highestSeverity;
    private Notification[] notifications;

    public byte[] getCodReport() { return codReport; }
    public void setCodReport(byte[] codReport) { this.codReport = codReport; }
    public byte[] getHazMatCertificate() { return hazMatCertificate; }
    public void setHazMatCertificate(byte[] hazMatCertificate) { this.hazMatCertificate = hazMatCertificate; }
    public ManifestFile getManifest() { return manifest; }
    public void setManifest(ManifestFile manifest) { this.manifest = manifest; }
    public byte[] getMultiweightReport() { return multiweightReport; }
    public void setMultiweightReport(byte[] multiweightReport) { this.multiweightReport = multiweightReport; }
    public NotificationSeverityType getHighestSeverity() { return highestSeverity; }
    public void setHighestSeverity(NotificationSeverityType highestSeverity) { this.highestSeverity = highestSeverity; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
