/* Stand-in for Axis 1.4's bean SignatureOptionDetail from FedEx's Rate Service v16 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.rate.v16;

/**
 * Setters only, unlike Axis.
 */
public class SignatureOptionDetail {
    private SignatureOptionType optionType;
    private String signatureReleaseNumber;

    public void setOptionType(SignatureOptionType optionType) { this.optionType = optionType; }
    public void setSignatureReleaseNumber(String signatureReleaseNumber) { this.signatureReleaseNumber = signatureReleaseNumber; }
}
