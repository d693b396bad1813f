/* Stand-in for Axis 1.4's bean EMailNotificationRecipient from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class EMailNotificationRecipient {
    private EMailNotificationRecipientType eMailNotificationRecipientType;
    private String eMailAddress;
    private EMailNotificationEventType[] notificationEventsRequested;
    private EMailNotificationFormatType format;
    private Localization localization;

    public EMailNotificationRecipient() {
    }

    public EMailNotificationRecipient(EMailNotificationRecipientType eMailNotificationRecipientType, String eMailAddress, EMailNotificationEventType[] notificationEventsRequested, EMailNotificationFormatType format, Localization localization) {
        this.eMailNotificationRecipientType = eMailNotificationRecipientType;
        this.eMailAddress = eMailAddress;
        this.notificationEventsRequested = notificationEventsRequested;
        this.format = format;
        this.localization = localization;
    }

}
