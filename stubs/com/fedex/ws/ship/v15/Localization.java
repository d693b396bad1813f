/* Stand-in for Axis 1.4's bean Localization from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class Localization {
    private String languageCode;
    private String localeCode;

    public Localization() {
    }

    public Localization(String languageCode, String localeCode) {
        this.languageCode = languageCode;
        this.localeCode = localeCode;
    }

}
