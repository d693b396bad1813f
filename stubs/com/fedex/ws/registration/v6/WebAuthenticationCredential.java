/* Stand-in for Axis 1.4's bean WebAuthenticationCredential from FedEx's Registration Service v6 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.registration.v6;

public class WebAuthenticationCredential {
    private String key;
    private String password;

    public WebAuthenticationCredential() {
    }

    public WebAuthenticationCredential(String key, String password) {
        this.key = key;
        this.password = password;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
