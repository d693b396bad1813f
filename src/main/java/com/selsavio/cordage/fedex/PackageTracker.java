/*
 * Fetches FedEx tracking data for one tracking number and turns the reply into a
 * PackageTrackingInfo, either as a list of scan events with a ship-to address or as a single
 * paragraph of error text. Each track call resets the shared fields, builds a v9 TrackRequest from
 * the Login, opens a port through TrackServiceLocator and inspects the reply's severities before
 * reading the first completed detail. The later getters report on the most recent track call only.
 * The batch method reuses the same instance, calling track once per number in turn.
 */
package com.selsavio.cordage.fedex;

import com.fedex.ws.track.v9.CompletedTrackDetail;
import com.fedex.ws.track.v9.Notification;
import com.fedex.ws.track.v9.NotificationSeverityType;
import com.fedex.ws.track.v9.TrackDetail;
import com.fedex.ws.track.v9.TrackEvent;
import com.fedex.ws.track.v9.TrackIdentifierType;
import com.fedex.ws.track.v9.TrackPackageIdentifier;
import com.fedex.ws.track.v9.TrackPortType;
import com.fedex.ws.track.v9.TrackReply;
import com.fedex.ws.track.v9.TrackRequest;
import com.fedex.ws.track.v9.TrackRequestProcessingOptionType;
import com.fedex.ws.track.v9.TrackSelectionDetail;
import com.fedex.ws.track.v9.TrackServiceLocator;
import com.fedex.ws.track.v9.TransactionDetail;
import com.fedex.ws.track.v9.VersionId;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.tracking.Address;
import com.selsavio.cordage.tracking.PackageTrackingInfo;
import com.selsavio.cordage.tracking.TrackingEvent;
import com.selsavio.cordage.tracking.TrackingInformationProvider;
import com.selsavio.cordage.util.AxisXmlFileLogHandler;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main class to track a package through FedEx web services.
 */
public class PackageTracker implements TrackingInformationProvider {

    /**
     * Used both when a completed detail has no track details and when the first track detail has
     * no events.
     */
    private static final String DEFAULT_ERROR_MESSAGE = "No tracking information available.";
    private static Logger trace = Logger.getLogger("trace");

	/**
	 * Replaced by every track call; holds either the scan events or only the single-paragraph
	 * error text, alongside the tracking number.
	 */
	private PackageTrackingInfo packageTrackingInformation;
    /**
     * Set only when opening the port or the remote call throws; reply-level errors leave it null.
     */
    @Nullable private Exception exception;
    /**
     * Becomes true as soon as the reply has at least one completed track detail, even if error
     * text is reported afterwards.
     */
    private boolean gotDetailedInfo;

    /**
     * Supplies the client detail, the web authentication detail and the endpoint URL for every
     * request.
     */
    private final Login login;

    public PackageTracker(Login login) {
        this.login = login;
    }

    /**
     * Track a package, given a tracking number.
     * @param trackingNumber what to track.
     */
    public void track(String trackingNumber) {
        // Resetting all three fields first keeps one call's result, exception or detail flag from
        // leaking into the next.
        packageTrackingInformation = new PackageTrackingInfo();
        packageTrackingInformation.setTrackingNumber(DBString.of(trackingNumber));
        exception = null;
        gotDetailedInfo = false;

        // 1) build tracking request
        TrackRequest trackRequest = new TrackRequest();
        trackRequest.setClientDetail(login.toTrackClientData());
        trackRequest.setWebAuthenticationDetail(login.getWebAuthenticationDetail().forTrack());
        // The request declares the tracking service at version 9.1.0, matching the v9 types
        // imported here.
        trackRequest.setVersion(new VersionId("trck",9,1,0));

        // 1.1) setting processing options
        trackRequest.setProcessingOptions( new TrackRequestProcessingOptionType[] { TrackRequestProcessingOptionType.INCLUDE_DETAILED_SCANS });

        // 1.2) build selection detail details
        TrackSelectionDetail trackSelectionDetail = new TrackSelectionDetail();
        // The number is sent as a tracking number or door tag identifier, so either kind can be
        // looked up.
        trackSelectionDetail.setPackageIdentifier(new TrackPackageIdentifier(TrackIdentifierType.TRACKING_NUMBER_OR_DOORTAG, trackingNumber));
        trackRequest.setSelectionDetails(new TrackSelectionDetail[] { trackSelectionDetail });
        trackRequest.setTransactionDetail(new TransactionDetail("Track of " + trackingNumber, null));

        // Now call FedEx WS
        TrackServiceLocator trackServiceLocator = new TrackServiceLocator();
        // The XML log handler is attached to the locator before the port is created, so it is in
        // place for the call below.
        if (ApplicationProvider.getInstance().getApplication().isDeveloperFlagOn()) {
            AxisXmlFileLogHandler.attach(trackServiceLocator);
        }
        TrackPortType trackServicePort;

        try {
            // On failure the exception is recorded and its text becomes the single paragraph;
            // gotDetailedInfo stays false.
            trackServicePort = trackServiceLocator.getTrackServicePort(login.integrationData.getURL());
        } catch (ServiceException e) {
            e.printStackTrace();
            exception = e;
            packageTrackingInformation.setSingleParagraphInformation(DBString.of(errorMessage(e)));
            return;
        }

        TrackReply trackReply;

        try {
            // A RemoteException here is handled the same way as a failure to open the port.
            trackReply = trackServicePort.track(trackRequest);
        } catch (RemoteException e) {
            e.printStackTrace();
            exception = e;
            packageTrackingInformation.setSingleParagraphInformation(DBString.of(errorMessage(e)));
            return;
        }
        // Accumulates error lines through joinErrorStrings; a non-empty value after the detail
        // checks stops event parsing.
        String allErrors = "";

        trace.info("Notifications: " + trackReply.getNotifications().length);
        // When the reply's highest severity is ERROR or FAILURE, the message of every notification
        // is joined, not just the critical ones, and no details are read; exception stays null, so
        // caughtAnException reports false.
        if (isCritical(trackReply.getHighestSeverity())) {
            for (Notification notification : trackReply.getNotifications()) {
                allErrors = joinErrorStrings(allErrors, notification.getMessage());
            }
            packageTrackingInformation.setSingleParagraphInformation(DBString.of(allErrors));
            return;
        }

        // Only the first completed track detail is read; any later ones are ignored.
        if (0 < trackReply.getCompletedTrackDetails().length) {
            gotDetailedInfo = true;
            CompletedTrackDetail detail = trackReply.getCompletedTrackDetails(0);
            TrackDetail[] trackDetails = detail.getTrackDetails();

            /* if no checkpoints yet - no trackDetails.... */
            if (null == trackDetails) {
                // No track details at all means no checkpoints, so the default message is
                // reported.
                allErrors = joinErrorStrings(allErrors, DEFAULT_ERROR_MESSAGE);
            } else {
                for (TrackDetail trackDetail : trackDetails) {
                    Notification notification = trackDetail.getNotification();
                    // Per-detail notifications add text only when their severity is ERROR or
                    // FAILURE; warnings and notes are skipped.
                    if (notification != null && isCritical(notification.getSeverity())) {
                        allErrors = joinErrorStrings(allErrors, notification.getMessage());
                    }
                }
            }

            if (!allErrors.isEmpty()) {
                packageTrackingInformation.setSingleParagraphInformation(DBString.of(allErrors));
                return;
            }

            // Address and events come from the first track detail only.
            TrackDetail firstTrackDetails = detail.getTrackDetails(0);

            if (firstTrackDetails.getDestinationAddress() != null) {
                // The ship-to address is set only when a destination is present, and it stays set
                // even if the events check below reports an error.
                packageTrackingInformation.setShipTo(new Address(new AddressConverter().fromTrackAddress(firstTrackDetails.getDestinationAddress())).toDBString());
            }

            TrackEvent[] events = firstTrackDetails.getEvents();
            // A detail with no events ends with the default message while keeping any ship-to
            // already set.
            if (null == events) {
                allErrors = joinErrorStrings(allErrors, DEFAULT_ERROR_MESSAGE);
                packageTrackingInformation.setSingleParagraphInformation(DBString.of(allErrors));
                return;
            }
            for (TrackEvent event : events) {
                TrackingEvent eventTemplate = new TrackingEvent();
                // The event's Calendar timestamp is stored as a Date.
                eventTemplate.setDate(event.getTimestamp().getTime());
                eventTemplate.setStatus(event.getEventDescription());
                // The event location is stored through Address.toString, whereas the ship-to uses
                // toDBString.
                eventTemplate.setAddress(new Address(new AddressConverter().fromTrackAddress(event.getAddress())).toString());
                packageTrackingInformation.addTrackingEventTemplate(eventTemplate);
            }
        }
    }

    @NotNull
    private String joinErrorStrings(@NotNull String allErrors, @NotNull String message) {
        // Appends the cleaned message plus a newline; for example "" then "A" gives "A\n", and
        // adding "B" gives "A\nB\n". A null message appends just "\n".
        return String.format("%s%s\n", allErrors, getErrorNotificationMessage(message));
    }

    private String errorMessage(Exception e) {
        // String concatenation turns a null exception message into the text "null".
        return "Error was occured during retrieving tracking information: " + e.getMessage();
    }

    private boolean isCritical(@Nullable NotificationSeverityType severity) {
        // A null severity yields false, since equals on the enum constant returns false for null.
        return NotificationSeverityType.ERROR.equals(severity) ||
               NotificationSeverityType.FAILURE.equals(severity);
    }

    @NotNull
    private String getErrorNotificationMessage(@Nullable String message) {
        if (message != null) {
            // Inserts "and 1." before the matched phone-number text, so the number also appears
            // with its leading 1; messages without it are unchanged.
            return message.replace("800.463.3339.", "and 1.800.463.3339.");
        }

        return "";
    }

    /**
     * Returns true if the tracking operation generated an exception.
     * @return true if an exception was thrown in the previous tracking operation; false otherwise.
     */
    public boolean caughtAnException() {
        // Reflects only the most recent track call.
        return exception != null;
    }

    /**
     * Gets the tracking information for this package.
     * @return tracking information for this package.
     */
    public PackageTrackingInfo getTrackingInformation() {
        // Null before the first track call; afterwards the object built by the last call.
        return packageTrackingInformation;
    }

    @Override
    public PackageTrackingInfo[] retrieveTrackingInformation(String[] trackingNumbers, Long[] orderIds) throws Exception {
        ArrayList<PackageTrackingInfo> l = new ArrayList<PackageTrackingInfo>();
        for (String trackingNumber : trackingNumbers) {
            // Each track call replaces packageTrackingInformation with a new object, so every list
            // entry stays distinct; an empty input array yields an empty result.
            track(trackingNumber);
            l.add(getTrackingInformation());
        }
        return l.toArray(new PackageTrackingInfo[l.size()]);
    }

    public boolean gotDetailedInfo() {
        // True whenever the last reply held any completed detail, including replies that ended in
        // error text.
        return gotDetailedInfo;
    }

    @Override
    @NotNull
    public String getTrackingInformationProviderName() {
        return "FedEx";
    }

    @NotNull
    @Override
    public String getNotice() {
        // Fixed usage notice shown alongside FedEx tracking data.
        return "FedEx authorizes you to use FedEx tracking systems solely to track shipments " +
                "tendered by or for you to FedEx for delivery and for no other purpose. " +
                "Any other use of FedEx tracking systems and information is strictly prohibited.";
    }
}
