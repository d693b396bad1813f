/* Stand-in for Axis 1.4's bean WebAuthenticationCredential from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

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
    public String getPassword() { return password; }
}
