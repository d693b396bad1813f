/* Stand-in for Axis 1.4's bean EMailNotificationDetail from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

/**
 * Setter only; Axis adds a getter.
 */
public class EMailNotificationDetail {
    private EMailNotificationRecipient[] recipients;

    public void setRecipients(EMailNotificationRecipient[] recipients) { this.recipients = recipients; }
}
