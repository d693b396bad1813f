/*
 * Stand-in for FedEx's Close service v3, not FedEx's code: the in-process port that CloseServiceLocator returns.
 * Written from the project's caller (CloseService). Ground close closes the account's Ground packages shipped up to
 * the requested time and answers with their manifest and, when multi-piece shipments are among them, a multiweight
 * report; SmartPost close closes the hub's SmartPost packages. Closed packages can no longer be deleted.
 */
package com.fedex.ws.close.v3;

import com.fedex.ws.FedExStandIn;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class CloseStandIn implements ClosePortType {

    /**
     * The port address is ignored and no SOAP request is sent, so both closes are answered in
     * process rather than by a server at that address, as an Axis port would be.
     */
    CloseStandIn(URL portAddress) {
    }

    /**
     * This method declares no RemoteException, so authentication and version problems surface only
     * as a FAILURE notification on the reply, never as a thrown fault.
     */
    public GroundCloseReply groundClose(GroundCloseRequest request) {
        GroundCloseReply reply = new GroundCloseReply();
        String error = error(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion());
        if (error != null) {
            return reply(reply, NotificationSeverityType.FAILURE, error);
        }
        StringBuilder manifest = new StringBuilder(String.format("FedEx Ground manifest, account %s, %tF %<tR%n",
                request.getClientDetail().getAccountNumber(), request.getTimeUpToWhichShipmentsAreToBeClosed()));
        List<String> multiweight = new ArrayList<>();
        int closed = 0;
        for (FedExStandIn.Shipment s : FedExStandIn.open(request.getClientDetail().getAccountNumber())) {
            if (FedExStandIn.isGround(s.service) && !"SMART_POST".equals(s.service)
                    && !s.shipTime.after(request.getTimeUpToWhichShipmentsAreToBeClosed())) {
                s.closed = true;
                closed++;
                manifest.append(String.format("%s %s %s lbs to %s %s %s %s%s%n", s.trackingNumber, s.service, s.pounds,
                        s.toCity, s.toState, s.toZip, s.toCountry, s.masterTrackingNumber != null ? ", shipment " + s.masterTrackingNumber : ""));
                if (s.masterTrackingNumber != null) {
                    multiweight.add("Package " + s.trackingNumber + " of shipment " + s.masterTrackingNumber + ": " + s.pounds + " lbs");
                }
            }
        }
        if (closed == 0) {
            return reply(reply, NotificationSeverityType.NOTE, "No Ground shipments to close");
        }
        ManifestFile file = new ManifestFile();
        file.setFileName(String.format("GroundManifest-%s-%2$tY%2$tm%2$td", request.getClientDetail().getAccountNumber(),
                request.getTimeUpToWhichShipmentsAreToBeClosed()));
        file.setFile(manifest.toString().getBytes(StandardCharsets.UTF_8));
        reply.setManifest(file);
        if (!multiweight.isEmpty()) {
            reply.setMultiweightReport(FedExStandIn.pdf("FedEx Ground multiweight report", multiweight));
        }
        return reply(reply, NotificationSeverityType.SUCCESS, "Closed " + closed + " Ground packages");
    }

    public SmartPostCloseReply smartPostClose(SmartPostCloseRequest request) {
        SmartPostCloseReply reply = new SmartPostCloseReply();
        String error = error(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion());
        if (error == null && FedExStandIn.isBlank(request.getHubId())) {
            error = "SmartPost hub id is required";
        }
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.ERROR);
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }
        int closed = 0;
        for (FedExStandIn.Shipment s : FedExStandIn.open(request.getClientDetail().getAccountNumber())) {
            if ("SMART_POST".equals(s.service) && request.getHubId().equals(s.hubId)) {
                s.closed = true;
                closed++;
            }
        }
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "Closed " + closed + " SmartPost packages of hub " + request.getHubId()));
        return reply;
    }

    private static String error(WebAuthenticationDetail detail, ClientDetail client, VersionId version) {
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        return error != null ? error : FedExStandIn.versionError(version.getServiceId(), version.getMajor(), "clos", 3);
    }

    private static GroundCloseReply reply(GroundCloseReply reply, NotificationSeverityType severity, String message) {
        reply.setHighestSeverity(severity);
        reply.setNotifications(notifications(severity, message));
        return reply;
    }

    private static Notification[] notifications(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return new Notification[]{n};
    }
}
