/* Stand-in for Axis 1.4's bean TrackEvent from FedEx's Track Service v9 WSDL, which no registry serves: the members used here. */
package com.fedex.ws.track.v9;

public class TrackEvent {
    private Address address;
    private String eventDescription;
    private java.util.Calendar timestamp;

    public Address getAddress() { return address; }
    public void setAddress(Address address) { this.address = address; }
    public String getEventDescription() { return eventDescription; }
    public void setEventDescription(String eventDescription) { this.eventDescription = eventDescription; }
    public java.util.Calendar getTimestamp() { return timestamp; }
    public void setTimestamp(java.util.Calendar timestamp) { this.timestamp = timestamp; }
}
