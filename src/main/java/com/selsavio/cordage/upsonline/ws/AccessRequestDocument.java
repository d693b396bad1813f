/*
 * Holds a set of UPS access credentials and renders them as a standalone AccessRequest XML
 * document. fromSettings fills the license number, user id and password from the
 * UPSOnlineShipModule singleton, and toXml writes them in that fixed order.
 */
package com.selsavio.cordage.upsonline.ws;

import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.xml.XMLRequest;

import org.jetbrains.annotations.NotNull;

public class AccessRequestDocument extends XMLRequest {
    private String licenseNumber;
    private String userId;
    private String password;

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @NotNull
    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>").append('\n');
        xml.append("<AccessRequest>\n");
        xml.append("  ").append(makeTag("AccessLicenseNumber", getLicenseNumber()));
        xml.append("  ").append(makeTag("UserId", getUserId()));
        xml.append("  ").append(makeTag("Password", getPassword()));
        xml.append("</AccessRequest>\n");
        return xml.toString();
    }

    /**
     * Reads the access key, user name and password from the module settings at call time, so a
     * later settings change needs a new call.
     */
    public static AccessRequestDocument fromSettings() {
        AccessRequestDocument document = new AccessRequestDocument();
        UPSOnlineShipModule module = UPSOnlineShipModule.instance();
        document.setLicenseNumber(module.getAccessKey());
        document.setUserId(module.getUserName());
        document.setPassword(module.getPassword());
        return document;
    }
}
