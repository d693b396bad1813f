/*
 * Stand-in for FedEx's Rate service v16, not FedEx's code: the in-process port that RateServiceLocator returns.
 * Written from the project's caller (RateService, RateReplyParser). It rates the package from the request with
 * FedExStandIn's formula (weight, zone, service factor) for every service offered between the addresses, or the
 * requested one, with transit times; a US recipient whose ZIP code lies outside the state gets the code 835 warning.
 */
package com.fedex.ws.rate.v16;

import com.fedex.ws.FedExStandIn;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class RateStandIn implements RatePortType {

    private static final String[] TRANSIT = {"ONE_DAY", "TWO_DAYS", "THREE_DAYS", "FOUR_DAYS", "FIVE_DAYS", "SIX_DAYS",
            "SEVEN_DAYS", "EIGHT_DAYS", "NINE_DAYS", "TEN_DAYS"};

    /**
     * The port address is ignored and every call is answered in process, where an Axis port would
     * send the SOAP request to that URL.
     */
    RateStandIn(URL portAddress) {
    }

    public RateReply getRates(RateRequest request) {
        RateReply reply = new RateReply();
        WebAuthenticationDetail detail = request.getWebAuthenticationDetail();
        ClientDetail client = request.getClientDetail();
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        if (error == null) {
            error = FedExStandIn.versionError(request.getVersion().getServiceId(), request.getVersion().getMajor(), "crs", 16);
        }
        if (error != null) {
            return reply(reply, NotificationSeverityType.FAILURE, "1000", error);
        }
        RequestedShipment rs = request.getRequestedShipment();
        Address from = rs.getShipper().getAddress();
        Address to = rs.getRecipient().getAddress();
        // Only the first package line item is read, so a request with several packages is priced
        // as that one package alone, whereas FedEx rates every line item.
        Weight weight = rs.getRequestedPackageLineItems()[0].getWeight();
        if (FedExStandIn.isBlank(from.getPostalCode())) {
            return reply(reply, NotificationSeverityType.ERROR, "1137", "Origin postal code is required");
        } else if (FedExStandIn.isBlank(to.getPostalCode()) && ("US".equals(to.getCountryCode()) || "CA".equals(to.getCountryCode()))) {
            return reply(reply, NotificationSeverityType.ERROR, "521", "Destination postal code missing or invalid");
        } else if (weight == null || weight.getValue().signum() <= 0) {
            return reply(reply, NotificationSeverityType.ERROR, "1183", "Package weight must be more than zero");
        }

        boolean international = FedExStandIn.isInternational(from.getCountryCode(), to.getCountryCode());
        BigDecimal pounds = FedExStandIn.pounds(weight.getUnits().getValue(), weight.getValue());
        int zone = FedExStandIn.zone(from.getPostalCode(), from.getCountryCode(), to.getPostalCode(), to.getCountryCode());
        Calendar shipTime = rs.getShipTimestamp() != null ? rs.getShipTimestamp() : Calendar.getInstance();
        List<String> services = rs.getServiceType() != null ? Collections.singletonList(rs.getServiceType().getValue())
                : FedExStandIn.services(international, Boolean.TRUE.equals(to.getResidential()), pounds);
        List<RateReplyDetail> details = new ArrayList<>();
        for (String service : services) {
            ShipmentRateDetail rate = new ShipmentRateDetail();
            rate.setRateType(ReturnedRateType.PAYOR_ACCOUNT_PACKAGE);
            BigDecimal base = FedExStandIn.baseCharge(service, pounds, zone);
            rate.setTotalBaseCharge(new Money("USD", base));
            rate.setTotalSurcharges(new Money("USD", FedExStandIn.surcharge(base)));
            rate.setTotalNetFedExCharge(new Money("USD", base.add(FedExStandIn.surcharge(base))));
            RatedShipmentDetail rated = new RatedShipmentDetail();
            rated.setShipmentRateDetail(rate);
            RateReplyDetail d = new RateReplyDetail();
            d.setServiceType(ServiceType.fromValue(service));
            d.setRatedShipmentDetails(new RatedShipmentDetail[]{rated});
            // Transit days or a delivery timestamp are filled in whether or not
            // returnTransitAndCommit was set, while FedEx returns transit and commit data only
            // when that flag is true.
            int days = FedExStandIn.transitDays(service, zone);
            if (FedExStandIn.isGround(service)) {
                d.setTransitTime(TransitTimeType.fromValue(TRANSIT[days - 1]));
                d.setMaximumTransitTime(TransitTimeType.fromValue(TRANSIT[days]));
            } else {
                d.setDeliveryTimestamp(FedExStandIn.deliveryTime(shipTime, days));
            }
            details.add(d);
        }
        reply.setRateReplyDetails(details.toArray(new RateReplyDetail[0]));
        if ("US".equals(to.getCountryCode()) && !FedExStandIn.zipFitsState(to.getPostalCode(), to.getStateOrProvinceCode())) {
            return reply(reply, NotificationSeverityType.WARNING, "835", "Destination postal code " + to.getPostalCode()
                    + " does not match the state " + to.getStateOrProvinceCode());
        }
        return reply(reply, NotificationSeverityType.SUCCESS, "0", "Request was successfully processed.");
    }

    private static RateReply reply(RateReply reply, NotificationSeverityType severity, String code, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setCode(code);
        n.setMessage(message);
        reply.setHighestSeverity(severity);
        reply.setNotifications(new Notification[]{n});
        return reply;
    }
}
