/*
 * Stand-in for FedEx's Ship service v15, not FedEx's code: the in-process port that ShipServiceLocator returns.
 * Written from the project's callers (ShipService, DeleteService). It checks the credentials and the shipment as
 * FedEx would and computes each reply from the request through FedExStandIn: tracking numbers, the charge, a 4x6
 * PNG label, the requested trade documents as PDFs; deletion of packages that are not closed yet.
 */
package com.fedex.ws.ship.v15;

import com.fedex.ws.FedExStandIn;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Unlike the Axis binding stub, which posts each request as SOAP to the port address, this port
 * ignores that address. It builds every reply in process from the shipments FedExStandIn holds, so
 * deleteShipment can find a tracking number only after processShipment has stored it.
 */
class ShipStandIn implements ShipPortType {

    ShipStandIn(URL portAddress) {
    }

    public ProcessShipmentReply processShipment(ProcessShipmentRequest request) {
        ProcessShipmentReply reply = new ProcessShipmentReply();
        RequestedShipment rs = request.getRequestedShipment();
        String error = error(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion(), rs);
        FedExStandIn.Shipment master = rs.getMasterTrackingId() == null ? null : FedExStandIn.find(rs.getMasterTrackingId().getTrackingNumber());
        if (error == null && rs.getMasterTrackingId() != null && master == null) {
            error = "Master tracking number " + rs.getMasterTrackingId().getTrackingNumber() + " is not found";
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
        s.hubId = rs.getSmartPostDetail() != null ? rs.getSmartPostDetail().getHubId() : null;
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        s.fromCity = from.getCity();
        s.fromState = from.getStateOrProvinceCode();
        s.fromCountry = from.getCountryCode();
        s.toCity = to.getCity();
        s.toState = to.getStateOrProvinceCode();
        s.toZip = to.getPostalCode();
        s.toCountry = to.getCountryCode();
        s.zone = FedExStandIn.zone(from.getPostalCode(), from.getCountryCode(), to.getPostalCode(), to.getCountryCode());
        Weight weight = rs.getRequestedPackageLineItems()[0].getWeight();
        s.pounds = FedExStandIn.pounds(weight.getUnits().getValue(), weight.getValue());
        BigDecimal base = FedExStandIn.baseCharge(s.service, s.pounds, s.zone);
        s.charge = base.add(FedExStandIn.surcharge(base));
        boolean multiPiece = master != null || rs.getPackageCount() != null && rs.getPackageCount().intValue() > 1;
        s.masterTrackingNumber = master != null ? master.trackingNumber : multiPiece ? s.trackingNumber : null;
        FedExStandIn.add(s);

        PackageRateDetail rate = new PackageRateDetail();
        rate.setRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
        rate.setNetCharge(new Money("USD", s.charge));
        PackageRating rating = new PackageRating();
        rating.setActualRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
        rating.setPackageRateDetails(new PackageRateDetail[]{rate});
        CompletedPackageDetail cpd = new CompletedPackageDetail();
        cpd.setTrackingIds(new TrackingId[]{trackingId(s.trackingNumber, s.service)});
        cpd.setPackageRating(rating);
        // The label is always a PNG, whatever image type the request's LabelSpecification names,
        // whereas FedEx returns the label in the requested image type.
        cpd.setLabel(document(null, ShippingDocumentImageType.PNG, FedExStandIn.label(s.service, s.trackingNumber,
                lines(rs.getShipper()), lines(rs.getRecipient()), weight.getValue() + " " + weight.getUnits(), s.shipTime)));
        CompletedShipmentDetail csd = new CompletedShipmentDetail();
        csd.setCompletedPackageDetails(new CompletedPackageDetail[]{cpd});
        if (multiPiece) {
            csd.setMasterTrackingId(trackingId(s.masterTrackingNumber, s.service));
        }
        if ("SMART_POST".equals(s.service)) {
            CompletedSmartPostDetail smartPost = new CompletedSmartPostDetail();
            smartPost.setPickUpCarrier(CarrierCodeType.FXSP);
            csd.setSmartPostDetail(smartPost);
        }
        csd.setShipmentDocuments(tradeDocuments(rs, s.trackingNumber));
        reply.setCompletedShipmentDetail(csd);
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "Request was successfully processed."));
        return reply;
    }

    public ShipmentReply validateShipment(ValidateShipmentRequest request) {
        ShipmentReply reply = new ShipmentReply();
        String error = error(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion(), request.getRequestedShipment());
        reply.setNotifications(error != null ? notifications(NotificationSeverityType.ERROR, error)
                : notifications(NotificationSeverityType.SUCCESS, "Request was successfully processed."));
        return reply;
    }

    public ShipmentReply deleteShipment(DeleteShipmentRequest request) {
        ShipmentReply reply = new ShipmentReply();
        String error = authenticationError(request.getWebAuthenticationDetail(), request.getClientDetail(), request.getVersion());
        // The request's deletion control is never read. Only the one package with this tracking
        // number is marked deleted, even for DELETE_ALL_PACKAGES, which at FedEx removes every
        // package of the shipment.
        FedExStandIn.Shipment s = FedExStandIn.find(request.getTrackingId().getTrackingNumber());
        if (error == null && (s == null || s.deleted || s.pending || !s.account.equals(request.getClientDetail().getAccountNumber()))) {
            error = "Tracking number " + request.getTrackingId().getTrackingNumber() + " is not found";
        } else if (error == null && s.closed) {
            error = "Shipment " + s.trackingNumber + " is closed and cannot be deleted";
        }
        if (error != null) {
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }
        s.deleted = true;
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "Shipment " + s.trackingNumber + " deleted."));
        return reply;
    }

    private static String authenticationError(WebAuthenticationDetail detail, ClientDetail client, VersionId version) {
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        return error != null ? error : FedExStandIn.versionError(version.getServiceId(), version.getMajor(), "ship", 15);
    }

    /**
     * @return the first reason FedEx refuses the shipment, or null
     */
    private static String error(WebAuthenticationDetail detail, ClientDetail client, VersionId version, RequestedShipment rs) {
        String error = authenticationError(detail, client, version);
        if (error != null) {
            return error;
        }
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        boolean international = FedExStandIn.isInternational(from.getCountryCode(), to.getCountryCode());
        Weight weight = rs.getRequestedPackageLineItems()[0].getWeight();
        if (rs.getServiceType() == null) {
            return "Service type is required";
        } else if (FedExStandIn.isBlank(from.getPostalCode())) {
            return "Shipper postal code is required";
        } else if (FedExStandIn.isBlank(to.getPostalCode()) && Arrays.asList("US", "CA").contains(to.getCountryCode())) {
            return "Recipient postal code or routing code is required";
        } else if ("US".equals(to.getCountryCode()) && !FedExStandIn.zipFitsState(to.getPostalCode(), to.getStateOrProvinceCode())) {
            return "Recipient postal code " + to.getPostalCode() + " is not in the state " + to.getStateOrProvinceCode();
        } else if (to.getStreetLines() == null || to.getStreetLines().length == 0 || FedExStandIn.isBlank(to.getCity())) {
            return "Recipient street address and city are required";
        } else if (weight == null || weight.getValue().signum() <= 0) {
            return "Package weight must be more than zero";
        } else if (international && (rs.getCustomsClearanceDetail() == null || rs.getCustomsClearanceDetail().getCommodities().length == 0)) {
            return "Customs clearance detail with commodities is required for an international shipment";
        }
        return FedExStandIn.serviceError(rs.getServiceType().getValue(), international);
    }

    private static TrackingId trackingId(String trackingNumber, String service) {
        TrackingId id = new TrackingId();
        id.setTrackingIdType(FedExStandIn.isGround(service) ? TrackingIdType.GROUND : TrackingIdType.EXPRESS);
        id.setTrackingNumber(trackingNumber);
        return id;
    }

    private static ShippingDocument document(ReturnedShippingDocumentType type, ShippingDocumentImageType imageType, byte[] image) {
        ShippingDocumentPart part = new ShippingDocumentPart();
        part.setImage(image);
        ShippingDocument document = new ShippingDocument();
        document.setType(type);
        document.setImageType(imageType);
        document.setParts(new ShippingDocumentPart[]{part});
        return document;
    }

    /**
     * @return a PDF of each trade document the shipment asks for, filled from its parties and commodities
     */
    private static ShippingDocument[] tradeDocuments(RequestedShipment rs, String trackingNumber) {
        if (rs.getShippingDocumentSpecification() == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Tracking number " + trackingNumber);
        lines.add("Shipper: " + String.join(", ", lines(rs.getShipper())));
        lines.add("Recipient: " + String.join(", ", lines(rs.getRecipient())));
        for (Commodity c : rs.getCustomsClearanceDetail().getCommodities()) {
            lines.add(c.getQuantity() + " " + c.getQuantityUnits() + " " + c.getDescription() + ", made in " + c.getCountryOfManufacture()
                    + ", " + c.getCustomsValue().getAmount() + " " + c.getCustomsValue().getCurrency());
        }
        List<ShippingDocument> documents = new ArrayList<>();
        for (RequestedShippingDocumentType type : rs.getShippingDocumentSpecification().getShippingDocumentTypes()) {
            documents.add(document(ReturnedShippingDocumentType.fromValue(type.getValue()), ShippingDocumentImageType.PDF,
                    FedExStandIn.pdf(type.getValue().replace('_', ' '), lines)));
        }
        return documents.toArray(new ShippingDocument[0]);
    }

    private static List<String> lines(Party party) {
        List<String> lines = new ArrayList<>();
        for (String s : new String[]{party.getContact().getPersonName(), party.getContact().getCompanyName()}) {
            if (!FedExStandIn.isBlank(s)) {
                lines.add(s);
            }
        }
        Address a = party.getAddress();
        lines.addAll(Arrays.asList(a.getStreetLines()));
        lines.add(String.join(" ", Arrays.asList(a.getCity(), a.getStateOrProvinceCode(), a.getPostalCode(), a.getCountryCode())).replace("null", "").trim());
        return lines;
    }

    private static Notification[] notifications(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return new Notification[]{n};
    }
}
