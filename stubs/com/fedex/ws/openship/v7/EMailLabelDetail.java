/* Stand-in for Axis 1.4's bean EMailLabelDetail from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class EMailLabelDetail {
    private EMailRecipient[] recipients;

    public EMailRecipient[] getRecipients() { return recipients; }
    public void setRecipients(EMailRecipient[] recipients) { this.recipients = recipients; }
}
