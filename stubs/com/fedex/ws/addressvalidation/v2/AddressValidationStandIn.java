/*
 * Stand-in for FedEx's Address Validation service v2, not FedEx's code: the in-process port that
 * AddressValidationServiceLocator returns. Written from the project's caller (AddressValidationService). It proposes
 * the address in FedEx's normal form (upper case, short street suffixes, five-digit ZIP code) and a residential or
 * business status (no company: residential); a US address whose ZIP code is missing or lies outside its state
 * can't be placed.
 */
package com.fedex.ws.addressvalidation.v2;

import com.fedex.ws.FedExStandIn;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AddressValidationStandIn implements AddressValidationPortType {

    private static final String[][] SUFFIXES = {{"STREET", "ST"}, {"AVENUE", "AVE"}, {"ROAD", "RD"}, {"DRIVE", "DR"},
            {"BOULEVARD", "BLVD"}, {"LANE", "LN"}, {"COURT", "CT"}, {"PLACE", "PL"}};

    /**
     * The port address is ignored and nothing goes over the network, so every call is answered in
     * process; a port from the Axis locator would send a SOAP request to that address instead.
     */
    AddressValidationStandIn(URL portAddress) {
    }

    /**
     * This method declares no RemoteException, so no transport failure can reach the caller, and
     * rejected credentials or versions come back only as a FAILURE notification in the reply.
     */
    public AddressValidationReply addressValidation(AddressValidationRequest request) {
        AddressValidationReply reply = new AddressValidationReply();
        WebAuthenticationDetail detail = request.getWebAuthenticationDetail();
        ClientDetail client = request.getClientDetail();
        String error = FedExStandIn.authenticationError(detail.getCspCredential().getKey(), detail.getCspCredential().getPassword(),
                detail.getUserCredential().getKey(), detail.getUserCredential().getPassword(), client.getAccountNumber(), client.getMeterNumber());
        if (error == null) {
            error = FedExStandIn.versionError(request.getVersion().getServiceId(), request.getVersion().getMajor(), "aval", 2);
        }
        if (error != null) {
            reply.setHighestSeverity(NotificationSeverityType.FAILURE);
            reply.setNotifications(new Notification[]{notification(NotificationSeverityType.FAILURE, error)});
            return reply;
        }
        List<AddressValidationResult> results = new ArrayList<>();
        for (AddressToValidate toValidate : request.getAddressesToValidate()) {
            results.add(validate(toValidate));
        }
        reply.setAddressResults(results.toArray(new AddressValidationResult[0]));
        reply.setHighestSeverity(NotificationSeverityType.SUCCESS);
        reply.setNotifications(new Notification[]{notification(NotificationSeverityType.SUCCESS, "Request was successfully processed.")});
        return reply;
    }

    private static AddressValidationResult validate(AddressToValidate toValidate) {
        Address a = toValidate.getAddress();
        ProposedAddressDetail proposal = new ProposedAddressDetail();
        if ("US".equals(a.getCountryCode()) && !FedExStandIn.zipFitsState(a.getPostalCode(), a.getStateOrProvinceCode())) {
            proposal.setAddress(a);
            proposal.setChanges(new AddressValidationChangeType[]{AddressValidationChangeType.ADDRESS_NOT_FOUND});
            proposal.setResidentialStatus(ResidentialStatusType.UNDETERMINED);
        } else {
            Address normal = new Address();
            List<String> lines = new ArrayList<>();
            for (String line : a.getStreetLines()) {
                line = line.toUpperCase().replace(".", "").replace(",", "");
                for (String[] suffix : SUFFIXES) {
                    line = line.replaceAll("\\b" + suffix[0] + "\\b", suffix[1]);
                }
                lines.add(line);
            }
            normal.setStreetLines(lines.toArray(new String[0]));
            normal.setCity(a.getCity() == null ? null : a.getCity().toUpperCase());
            normal.setStateOrProvinceCode(a.getStateOrProvinceCode() == null ? null : a.getStateOrProvinceCode().toUpperCase());
            normal.setPostalCode("US".equals(a.getCountryCode()) ? a.getPostalCode().substring(0, 5) : a.getPostalCode());
            normal.setCountryCode(a.getCountryCode());
            boolean changed = !lines.equals(Arrays.asList(a.getStreetLines())) || !String.valueOf(normal.getCity()).equals(a.getCity())
                    || !normal.getPostalCode().equals(a.getPostalCode());
            proposal.setAddress(normal);
            proposal.setChanges(new AddressValidationChangeType[]{changed ? AddressValidationChangeType.NORMALIZED : AddressValidationChangeType.NO_CHANGES});
            proposal.setScore(changed ? 90 : 100);
            proposal.setResidentialStatus(FedExStandIn.isBlank(toValidate.getCompanyName()) ? ResidentialStatusType.RESIDENTIAL : ResidentialStatusType.BUSINESS);
        }
        AddressValidationResult result = new AddressValidationResult();
        result.setAddressId(toValidate.getAddressId());
        result.setProposedAddressDetails(new ProposedAddressDetail[]{proposal});
        return result;
    }

    private static Notification notification(NotificationSeverityType severity, String message) {
        Notification n = new Notification();
        n.setSeverity(severity);
        n.setMessage(message);
        return n;
    }
}
