/* Stand-in for Axis 1.4's bean ProcessShipmentReply from FedEx's Ship Service v15 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.ship.v15;

public class ProcessShipmentReply {
    private CompletedShipmentDetail completedShipmentDetail;
    private Notification[] notifications;

    public CompletedShipmentDetail getCompletedShipmentDetail() { return completedShipmentDetail; }
    public void setCompletedShipmentDetail(CompletedShipmentDetail completedShipmentDetail) { this.completedShipmentDetail = completedShipmentDetail; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
