/*
 * Builds the ship-accept request body from an earlier confirm reply. It takes the ShipmentDigest
 * from that reply and places it after the base class's access request. It wraps the digest in a
 * ShipmentAcceptRequest document, dumps a copy to a file and returns the text. setTarget must be
 * called before generateQuery, and the box only changes the dump file name.
 */
package com.selsavio.cordage.upsonline.ws.ship;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.XMLResponseDocument;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSAcceptRequest extends BaseXmlUpsRequest
{
    private XMLResponseDocument confirmResponse;
    private @Nullable OrderBox box;

    public void setTarget(XMLResponseDocument confirmResponse)
    {
        this.confirmResponse = confirmResponse;
    }

    @Override
    public @NotNull String generateQuery()
    {
        // The digest is read first, so a reply without one fails before any XML is built.
        DBString dig = confirmResponse.getOne("ShipmentConfirmResponse/ShipmentDigest");
        if (dig.isEmpty())
            throw new RuntimeException("Missing Shipment Digest in UPS response.");

        StringBuilder xml = new StringBuilder();

        // The access request comes first, so the body is two XML documents back to back, each with
        // its own declaration.
        xml.append(generateAccessRequest());

        xml.append("<?xml version=\"1.0\"?>\n");
        xml.append("<ShipmentAcceptRequest xml:lang=\"en-US\">\n");
        xml.append("  <Request>\n");
        xml.append("    <TransactionReference>\n");
        xml.append("      <CustomerContext>ShipConfirm</CustomerContext>\n");
        xml.append("      <XpciVersion>1.0001</XpciVersion>\n");
        xml.append("    </TransactionReference>\n");
        xml.append("    <RequestAction>ShipAccept</RequestAction>\n");
        xml.append("  </Request>\n");
        xml.append("  <ShipmentDigest>");
        xml.append(dig.toString());
        xml.append("</ShipmentDigest>\n");
        xml.append("</ShipmentAcceptRequest>\n");

        // Box number 3 gives "ShipmentAcceptRequest-3.xml"; with no box the name is
        // "ShipmentAcceptRequest.xml".
        String fileName = String.format("ShipmentAcceptRequest%s.xml", box != null ? ("-" + box.getBoxNumber()) : "");
        CoreUtil.dump(fileName, xml);
        return xml.toString();
    }

    @Override
    public String getLiveUrl()
    {
        // The live and test endpoints differ only in host; the base class chooses between them.
        return "https://onlinetools.ups.com/ups.app/xml/ShipAccept";
    }

    @Override
    public String getTestUrl()
    {
        return "https://wwwcie.ups.com/ups.app/xml/ShipAccept";
    }

    public void setBox(@Nullable OrderBox box)
    {
        this.box = box;
    }
}
