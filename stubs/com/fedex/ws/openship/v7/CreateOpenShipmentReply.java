/* Stand-in for Axis 1.4's bean CreateOpenShipmentReply from FedEx's Open Ship Service v7 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.openship.v7;

/**
 * Equals is identity; Axis beans compare fields.
 */
public class CreateOpenShipmentReply {
    private CompletedShipmentDetail completedShipmentDetail;
    private Notification[] notifications;

    public CompletedShipmentDetail getCompletedShipmentDetail() { return completedShipmentDetail; }
    public void setCompletedShipmentDetail(CompletedShipmentDetail completedShipmentDetail) { this.completedShipmentDetail = completedShipmentDetail; }
    public Notification[] getNotifications() { return notifications; }
    public void setNotifications(Notification[] notifications) { this.notifications = notifications; }
}
