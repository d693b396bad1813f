/* Stand-in for Axis 1.4's bean ShipmentReply from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ShipmentReply {
    private Notification[] notifications;

    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
