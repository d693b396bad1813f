/* Stand-in for Axis 1.4's bean WebAuthenticationCredential from FedEx's Address Validation Service v2 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.addressvalidation.v2;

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
