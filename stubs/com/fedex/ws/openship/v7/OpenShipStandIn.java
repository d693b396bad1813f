/*
 * Stand-in for FedEx's Open Ship service v7, not FedEx's code: the in-process port that OpenShipServiceLocator
 * returns. Written from the project's caller (OpenShipService). A pending e-mail return shipment gets its tracking
 * number, its charge and the URL of the label FedEx e-mails to the customer, all computed from the request through
 * FedExStandIn; deleting it cancels the e-mail label.
 */
package com.fedex.ws.openship.v7;

import com.fedex.ws.FedExStandIn;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Calendar;

/**
 * Unlike an Axis-generated port, which sends each call as a SOAP request to portAddress, this
 * class answers in process against shipments kept in FedExStandIn. The address is used only to
 * build the e-mail label URL. A pending shipment that createOpenShipment stores is what
 * deletePendingShipment later finds and marks deleted.
 */
class OpenShipStandIn implements OpenShipPortType {

    private final URL portAddress;

    OpenShipStandIn(URL portAddress) {
        this.portAddress = portAddress;
    }

    public CreateOpenShipmentReply createOpenShipment(CreateOpenShipmentRequest request) {
        CreateOpenShipmentReply reply = new CreateOpenShipmentReply();
        RequestedShipment rs = request.getRequestedShipment();
        String error = authenticationError(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion());
        PendingShipmentDetail pending = rs.getSpecialServicesRequested() != null ? rs.getSpecialServicesRequested().getPendingShipmentDetail() : null;
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        Weight weight = rs.getRequestedPackageLineItems()[0].getWeight();
        if (error == null && (pending == null || pending.getType() != PendingShipmentType.EMAIL
                || FedExStandIn.isBlank(pending.getEmailLabelDetail().getRecipients()[0].getEmailAddress()))) {
            error = "An e-mail label needs the e-mail address of the one who completes the shipment";
        } else if (error == null && (FedExStandIn.isBlank(from.getPostalCode()) || FedExStandIn.isBlank(to.getPostalCode()))) {
            error = "Shipper and recipient postal codes are required";
        } else if (error == null && (weight == null || weight.getValue().signum() <= 0)) {
            error = "Package weight must be more than zero";
        }
        if (error != null) {
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }

        FedExStandIn.Shipment s = new FedExStandIn.Shipment();
        s.trackingNumber = FedExStandIn.newTrackingNumber();
        s.account = request.getClientDetail().getAccountNumber();
        s.service = rs.getServiceType().getValue();
        s.shipTime = rs.getShipTimestamp() != null ? rs.getShipTimestamp() : Calendar.getInstance();
        s.fromCity = from.getCity();
        s.fromState = from.getStateOrProvinceCode();
        s.fromCountry = from.getCountryCode();
        s.toCity = to.getCity();
        s.toState = to.getStateOrProvinceCode();
        s.toZip = to.getPostalCode();
        s.toCountry = to.getCountryCode();
        s.zone = FedExStandIn.zone(from.getPostalCode(), from.getCountryCode(), to.getPostalCode(), to.getCountryCode());
        s.pounds = FedExStandIn.pounds(weight.getUnits().getValue(), weight.getValue());
        BigDecimal base = FedExStandIn.baseCharge(s.service, s.pounds, s.zone);
        s.charge = base.add(FedExStandIn.surcharge(base));
        s.pending = true;
        FedExStandIn.add(s);

        TrackingId id = new TrackingId();
        id.setTrackingIdType(FedExStandIn.isGround(s.service) ? TrackingIdType.GROUND : TrackingIdType.EXPRESS);
        id.setTrackingNumber(s.trackingNumber);
        PackageRateDetail rate = new PackageRateDetail();
        rate.setRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
        rate.setNetCharge(new Money("USD", s.charge));
        PackageRating rating = new PackageRating();
        rating.setActualRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
        rating.setPackageRateDetails(new PackageRateDetail[]{rate});
        CompletedPackageDetail cpd = new CompletedPackageDetail();
        cpd.setTrackingIds(new TrackingId[]{id});
        cpd.setPackageRating(rating);
        PendingShipmentAccessorDetail access = new PendingShipmentAccessorDetail();
        access.setRole(AccessorRoleType.SHIPMENT_COMPLETOR);
        access.setEmailLabelUrl(portAddress.getProtocol() + "://" + portAddress.getHost() + "/openship/emaillabel?trackingNumber=" + s.trackingNumber);
        CompletedShipmentDetail csd = new CompletedShipmentDetail();
        csd.setCompletedPackageDetails(new CompletedPackageDetail[]{cpd});
        csd.setAccessDetail(new PendingShipmentAccessorDetail[]{access});
        reply.setCompletedShipmentDetail(csd);
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "E-mail label sent to "
                + pending.getEmailLabelDetail().getRecipients()[0].getEmailAddress()));
        return reply;
    }

    public DeletePendingShipmentReply deletePendingShipment(DeletePendingShipmentRequest request) {
        DeletePendingShipmentReply reply = new DeletePendingShipmentReply();
        String error = authenticationError(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion());
        for (TrackingId id : request.getTrackingIds()) {
            FedExStandIn.Shipment s = FedExStandIn.find(id.getTrackingNumber());
            if (error == null && (s == null || !s.pending || s.deleted || !s.account.equals(request.getClientDetail().getAccountNumber()))) {
                error = "Pending shipment " + id.getTrackingNumber() + " is not found";
            }
        }
        if (error != null) {
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }
        for (TrackingId id : request.getTrackingIds()) {
            FedExStandIn.find(id.getTrackingNumber()).deleted = true;
        }
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "Pending shipment deleted, e-mail label cancelled."));
        return reply;
    }

    private static String authenticationError(WebAuthenticationDetail detail, ClientDetail client, VersionId version) {
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        return error != null ? error : FedExStandIn.versionError(version.getServiceId(), version.getMajor(), "ship", 7);
    }

    private static Notification[] notifications(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return new Notification[]{n};
    }
}
