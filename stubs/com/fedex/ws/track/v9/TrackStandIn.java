/*
 * Stand-in for FedEx's Track service v9, not FedEx's code: the in-process port that TrackServiceLocator returns.
 * Written from the project's caller (PackageTracker). The events of a package come from its ship time, its transit
 * days and the clock: information sent, picked up, delivered, each once its time has come.
 */
package com.fedex.ws.track.v9;

import com.fedex.ws.FedExStandIn;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class TrackStandIn implements TrackPortType {

    /**
     * The port address is ignored and no request goes out; replies are built in process from
     * FedExStandIn's shipments, where the Axis-generated stub sends each call to that address.
     */
    TrackStandIn(URL portAddress) {
    }

    public TrackReply track(TrackRequest request) {
        TrackReply reply = new TrackReply();
        WebAuthenticationDetail detail = request.getWebAuthenticationDetail();
        ClientDetail client = request.getClientDetail();
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        if (error == null) {
            error = FedExStandIn.versionError(request.getVersion().getServiceId(), request.getVersion().getMajor(), "trck", 9);
        }
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.FAILURE);
            reply.setNotifications(new Notification[]{notification(NotificationSeverityType.FAILURE, error)});
            return reply;
        }

        String trackingNumber = request.getSelectionDetails()[0].getPackageIdentifier().getValue();
        FedExStandIn.Shipment s = FedExStandIn.find(trackingNumber);
        TrackDetail trackDetail = new TrackDetail();
        if (s == null || s.deleted) {
            trackDetail.setNotification(notification(NotificationSeverityType.ERROR,
                    "This tracking number cannot be found. Please check the number or contact the sender."));
        } else {
            trackDetail.setDestinationAddress(address(s.toCity, s.toState, s.toZip, s.toCountry));
            Calendar delivery = FedExStandIn.deliveryTime(s.shipTime, FedExStandIn.transitDays(s.service, s.zone));
            Calendar pickup = (Calendar) s.shipTime.clone();
            pickup.add(Calendar.HOUR_OF_DAY, 2);
            List<TrackEvent> events = new ArrayList<>();
            addEvent(events, delivery, "Delivered", address(s.toCity, s.toState, s.toZip, s.toCountry));
            addEvent(events, pickup, "Picked up", address(s.fromCity, s.fromState, null, s.fromCountry));
            addEvent(events, s.created, "Shipment information sent to FedEx", address(s.fromCity, s.fromState, null, s.fromCountry));
            trackDetail.setEvents(events.toArray(new TrackEvent[0]));
        }
        CompletedTrackDetail completed = new CompletedTrackDetail();
        completed.setTrackDetails(new TrackDetail[]{trackDetail});
        reply.setCompletedTrackDetails(new CompletedTrackDetail[]{completed});
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[]{notification(NotificationSeverityType.SUCCESS, "Request was successfully processed.")});
        return reply;
    }

    private static void addEvent(List<TrackEvent> events, Calendar time, String description, Address address) {
        if (!time.after(Calendar.getInstance())) {
            TrackEvent event = new TrackEvent();
            event.setTimestamp(time);
            event.setEventDescription(description);
            event.setAddress(address);
            events.add(event);
        }
    }

    private static Address address(String city, String state, String zip, String country) {
        Address a = new Address();
        a.setCity(city);
        a.setStateOrProvinceCode(state);
        a.setPostalCode(zip);
        a.setCountryCode(country);
        return a;
    }

    private static Notification notification(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return n;
    }
}
