/* Stand-in for Axis 1.4's bean DeletePendingShipmentReply from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

public class DeletePendingShipmentReply {
    private Notification[] notifications;

    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
