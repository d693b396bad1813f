/*
 * Voids a UPS shipment, either whole or for chosen packages. generateQuery reads the access key,
 * user, password and account number from the UPSOnlineShipModule singleton and checks them and the
 * shipment number. It then writes an access request followed by a VoidShipmentRequest. send posts
 * that body to the endpoint for the test flag, dumps the reply and checks its root element. It
 * turns any reported error code into a VoidException, so the setters must be called before send.
 */
package com.selsavio.cordage.upsonline.ws.voiding;

import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.ws.BaseUpsRequest;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.voiding.VoidException;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXException;

public class UPSVoidRequest extends BaseUpsRequest
{
    private static Logger log = Logger.getLogger(UPSVoidRequest.class);

    private String shipmentIdentificationNumber;
    private List<String> trackingNumbers;

    public UPSVoidRequest(boolean isTestEnvironment)
    {
        // This sets the inherited flag that send() passes to getUrl.
        this.isTestEnvironment = isTestEnvironment;
    }

    public void setShipmentIdentificationNumber(String shipmentIdentificationNumber)
    {
        this.shipmentIdentificationNumber = shipmentIdentificationNumber;
    }

    public void setTrackingNumbers(List<String> trackingNumbers)
    {
        this.trackingNumbers = trackingNumbers;
    }

    @Override
    public @NotNull String generateQuery()
    {
        UPSOnlineShipModule m = UPSOnlineShipModule.instance();
        String userKey = m.getAccessKey();
        String userId = m.getUserName();
        String userPass = m.getPassword();
        String accountNbr = m.getAccountNumber();

        // Only null is rejected here; empty strings pass this check.
        if (userKey == null || userId == null || userPass == null || accountNbr == null)
            throw new RuntimeException("No UPS account configured.");

        // The shipment number is required for both whole and partial voids.
        if (shipmentIdentificationNumber == null || shipmentIdentificationNumber.length() == 0)
            throw new RuntimeException("Tried to void package without shipment identification number.");

        // A null or empty list means the whole shipment is voided; one or more tracking numbers
        // switch to a package-level void.
        boolean partialVoid = trackingNumbers != null && trackingNumbers.size() > 0;

        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version=\"1.0\"?>\n");
        xml.append("<AccessRequest xml:lang=\"en-US\">\n");
        xml.append("  <AccessLicenseNumber>"+userKey+"</AccessLicenseNumber>\n");
        xml.append("  <UserId>"+userId+"</UserId>\n");
        xml.append("  <Password>"+userPass+"</Password>\n");
        xml.append("</AccessRequest>\n");

        xml.append("<?xml version=\"1.0\"?>\n");
        xml.append("<VoidShipmentRequest xml:lang=\"en-US\">\n");
        xml.append("  <Request>\n");
        xml.append("    <TransactionReference>\n");
        xml.append("      <CustomerContext>Void</CustomerContext>\n");
        xml.append("      <XpciVersion>1.0001</XpciVersion>\n");
        xml.append("    </TransactionReference>\n");
        xml.append("    <RequestAction>Void</RequestAction>\n");
        xml.append("  </Request>\n");
        if (!partialVoid) {
            // makeTag is called with the same third argument, 18, as each tracking-number tag
            // below.
            xml.append("  ").append(makeTag("ShipmentIdentificationNumber",
                    DBString.of(shipmentIdentificationNumber), 18)).append("\n");
        } else {
            // The partial form nests the shipment number and one TrackingNumber tag per list entry
            // inside ExpandedVoidShipment.
            xml.append("  <ExpandedVoidShipment>\n");
            xml.append("  ").append(makeTag("ShipmentIdentificationNumber",
                    DBString.of(shipmentIdentificationNumber), 18)).append("\n");
            for (String each : trackingNumbers)
                xml.append("   " + makeTag("TrackingNumber",
                        DBString.of(each), 18));
            xml.append("  </ExpandedVoidShipment>\n");
        }
        xml.append("</VoidShipmentRequest>\n");

        CoreUtil.dump("VoidShipmentRequest.xml", xml);
        return xml.toString();
    }

    public void send() throws VoidException
    {
        XMLResponseDocument resp;
        try {
            // An IOException counts as a connection failure and is reported as a VoidException. An
            // unparseable reply (SAXException) becomes an Error, which callers catching
            // VoidException do not catch.
            resp = makeQueryPost(getUrl(isTestEnvironment));
        } catch (SAXException e) {
            log.error(e, e);
            throw new Error(e);
        } catch (IOException e) {
            log.error(e, e);
            throw new VoidException(new InternetConnectionException("UPS", e));
        }

        CoreUtil.dump("VoidShipmentResponse.xml", resp);

        try {
            // A reply whose root is not VoidShipmentResponse is logged in full and then raised as
            // an Error.
            resp.setRoot("VoidShipmentResponse");
        } catch (MissingRootException e) {
            log.error(resp.toString());
            throw new Error("UPS sent back unexpected data");
        }

        // An empty error code means success, so send returns normally.
        DBString error = resp.getOne("Response/Error/ErrorCode");
        if (!error.isEmpty()) {
            DBString errorDesc = resp.getOne("Response/Error/ErrorDescription");
            // The message reads "UPS reported an error: " followed by the description and then the
            // code in parentheses.
            throw new VoidException("UPS reported an error: " + errorDesc + " (" + error + ").");
        }
    }

    @Override
    public String getLiveUrl()
    {
        return "https://onlinetools.ups.com/ups.app/xml/Void";
    }

    @Override
    public String getTestUrl()
    {
        return "https://wwwcie.ups.com/ups.app/xml/Void";
    }
}
