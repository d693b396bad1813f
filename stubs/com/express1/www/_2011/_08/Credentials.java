/* Stand-in for Axis 1.4's bean Credentials
 * generated from Express 1's SDCV32 web service (SDCV32Service.svc, namespace www.express1.com/2011/08), which no registry serves: the members used here. */
package com.express1.www._2011._08;

public class Credentials implements java.io.Serializable {
    private java.lang.String integrationID;
    private java.lang.String username;
    private java.lang.String password;

    public Credentials() {
    }

    public java.lang.String getIntegrationID() {
        return integrationID;
    }

    public void setIntegrationID(java.lang.String integrationID) {
        this.integrationID = integrationID;
    }

    public java.lang.String getUsername() {
        return username;
    }

    public void setUsername(java.lang.String username) {
        this.username = username;
    }

    public java.lang.String getPassword() {
        return password;
    }

    public void setPassword(java.lang.String password) {
        this.password = password;
    }
}
