/* Stand-in for Axis 1.4's bean WebAuthenticationDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class WebAuthenticationDetail {
    private WebAuthenticationCredential cspCredential;
    private WebAuthenticationCredential userCredential;

    public WebAuthenticationDetail() {
    }

    public WebAuthenticationDetail(WebAuthenticationCredential cspCredential, WebAuthenticationCredential userCredential) {
        this.cspCredential = cspCredential;
        this.userCredential = userCredential;
    }

    public WebAuthenticationCredential getCspCredential() { return cspCredential; }
    public WebAuthenticationCredential getUserCredential() { return userCredential; }
}
