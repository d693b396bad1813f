/* Stand-in for Axis 1.4's bean TrackDetail from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackDetail {
    private Address destinationAddress;
    private TrackEvent[] events;
    private Notification notification;

    public Address getDestinationAddress() { return destinationAddress; }
    public void setDestinationAddress(Address destinationAddress) { this.destinationAddress = destinationAddress; }
    public TrackEvent[] getEvents() { return events; }
    public void setEvents(TrackEvent[] events) { this.events = events; }
    public Notification getNotification() { return notification; }
    public void setNotification(Notification notification) { this.notification = notification; }
}
