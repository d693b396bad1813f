/*
 * Stand-in for FedEx's Registration service v6, not FedEx's code: the in-process port that
 * RegistrationServiceLocator returns. Written from the project's caller (RegistrationService). Registration of a
 * valid account number with a complete contact issues the user key and password, the subscription issues the meter
 * number (both derived from the account number by FedExStandIn, which checks them on every later call), and version
 * capture checks all of them.
 */
package com.fedex.ws.registration.v6;

import com.fedex.ws.FedExStandIn;

import java.net.URL;

class RegistrationStandIn implements RegistrationPortType {

    /**
     * The port address is ignored and every call is answered in process, where an Axis port would
     * send the SOAP request to that URL.
     */
    RegistrationStandIn(URL portAddress) {
    }

    public RegisterWebCspUserReply registerWebCspUser(RegisterWebCspUserRequest request) {
        RegisterWebCspUserReply reply = new RegisterWebCspUserReply();
        WebAuthenticationCredential csp = request.getWebAuthenticationDetail().getCspCredential();
        String account = request.getClientDetail().getAccountNumber();
        ParsedContact contact = request.getUserContactAndAddress().getContact();
        String error = FedExStandIn.isBlank(csp.getKey()) || FedExStandIn.isBlank(csp.getPassword()) ? "Authentication Failed"
                : FedExStandIn.versionError(request.getVersion().getServiceId(), request.getVersion().getMajor(), "fcas", 6);
        if (error == null && !FedExStandIn.isAccountNumber(account)) {
            error = "Account number " + account + " is invalid: a FedEx account number has 9 digits";
        } else if (error == null && (FedExStandIn.isBlank(contact.getPersonName().getLastName()) || FedExStandIn.isBlank(contact.getPhoneNumber())
                || FedExStandIn.isBlank(contact.getEMailAddress()) || FedExStandIn.isBlank(request.getShippingAddress().getPostalCode()))) {
            error = "The contact's last name, phone number, e-mail address and postal code are required";
        }
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.ERROR);
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }
        reply.setCredential(new WebAuthenticationCredential(FedExStandIn.userKey(account), FedExStandIn.userPassword(account)));
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "User registered for account " + account));
        return reply;
    }

    public SubscriptionReply subscription(SubscriptionRequest request) {
        SubscriptionReply reply = new SubscriptionReply();
        String account = request.getClientDetail().getAccountNumber();
        String error = error(request.getWebAuthenticationDetail(), account, null, request.getVersion());
        if (error == null && !"107".equals(request.getCspSolutionId())) {
            error = "Unknown CSP solution " + request.getCspSolutionId();
        }
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.ERROR);
            reply.setNotifications(notifications(NotificationSeverityType.ERROR, error));
            return reply;
        }
        MeterDetail meter = new MeterDetail();
        meter.setMeterNumber(FedExStandIn.meterNumber(account));
        reply.setMeterDetail(meter);
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(notifications(NotificationSeverityType.SUCCESS, "Account " + account + " subscribed"));
        return reply;
    }

    public VersionCaptureReply versionCapture(VersionCaptureRequest request) {
        VersionCaptureReply reply = new VersionCaptureReply();
        String error = error(request.getWebAuthenticationDetail(), request.getClientDetail().getAccountNumber(),
                String.valueOf(request.getClientDetail().getMeterNumber()), request.getVersion());
        reply.setHighestSeverity(error != null ? NotificationSeverityType.ERROR : NotificationSeverityType.SUCCESS);
        reply.setNotifications(notifications(reply.getHighestSeverity(), error != null ? error : "Version captured"));
        return reply;
    }

    private static String error(WebAuthenticationDetail detail, String account, String meter, VersionId version) {
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), account, meter);
        return error != null ? error : FedExStandIn.versionError(version.getServiceId(), version.getMajor(), "fcas", 6);
    }

    private static Notification[] notifications(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return new Notification[]{n};
    }
}
