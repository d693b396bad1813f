/*
 * Ships an order through USPS in three passes over its boxes. The first builds one request per
 * box, the second sends each request and keeps its XML response, and the third writes each
 * response's tracking number and cropped, re-encoded label into its box. Requests and responses
 * are held in lists indexed by box position, so all three loops must walk the boxes in the same
 * order. Afterwards the address in the first box's response overwrites fields of the order's
 * shipping address. A failure at any stage logs it, posts a message for the order and returns
 * false at once.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Intermediate class with which to ship orders with USPS.
 */
public class USPSShipper
{
    private static Logger log = Logger.getLogger(USPSShipper.class);

    /**
     * Returns true only when every box got a request and an error-free response that parsed, and
     * the first response's address also parsed. In the third pass a bad response for a later box
     * leaves earlier boxes already holding their tracking numbers and labels.
     */
    public boolean ship(Order order)
    {
        ArrayList<USPSRequest> requests = new ArrayList<>();
        XMLResponseDocument resp;

        // All requests are built before any query is sent, so missing data in any box stops
        // shipping before USPS is contacted.
        for (int box = 0; box < order.getBoxes().length; ++box)
        {
            try
            {
                requests.add(generateRequest(order, order.getBox(box)));
            }
            catch (IncompleteDataException e)
            {
                log.error(e);
                MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, "lacks critical data for shipping:" + e.getMessage());
                return false;
            }
        }

        ArrayList<XMLResponseDocument> resps = new ArrayList<>();

        // The try block is the loop body. An error description in one box's response stops the
        // loop before later boxes are queried and before any box is parsed.
        for (int box = 0; box < order.getBoxes().length; ++box)
            try
            {
                resp = requests.get(box).makeQuery();
                // The error path is read before any root is set on the response, so it is checked
                // from the document's top.
                DBString err = resp.getOne("Error/Description");
                if (err.isSet())
                {
                    log.error(err);
                    MessageConsoleProvider.getInstance().getMessageConsole().addShipErrorMessage(order, err.toString(""));
                    return false;
                }
                resps.add(resp);
            }
            catch (SAXException | IOException e)
            {
                log.error(e, e);
                String message = e.getMessage();
                // A null or empty exception message is replaced with generic text, so the console
                // never gets a blank message.
                if (message == null || message.length() == 0)
                    message = "There was an unexpected error.";

                MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, message);
                return false;
            }

        for (int box = 0; box < order.getBoxes().length; ++box)
        {
            OrderBox orderBox = order.getBox(box);
            resp = resps.get(box);
            try
            {
                parseBoxResponse(orderBox, resp, requests.get(box).getType());
            }
            catch (BadResponseException e)
            {
                log.error(e, e);
                String message = e.getMessage();
                if (message == null || message.length() == 0)
                    message = "There was an unexpected error.";

                MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, message);
                return false;
            }
        }

        try
        {
            // Only the first box's response and request type are used to update the shipping
            // address.
            parseValidatedAddress(order, resps.get(0), requests.get(0).getType());
        }
        catch (BadResponseException e)
        {
            log.error(e, e);
            String message = e.getMessage();
            if (message == null || message.length() == 0)
                message = "There was an unexpected error.";

            MessageConsoleProvider.getInstance().getMessageConsole().makeOrderMessage(order, message);
            return false;
        }

        return true;
    }

    /**
     * Points the response at the node named by the request type's root plus "Response" and copies
     * the returned address onto the order. For express types the first and last names are copied
     * even when empty. Every other field overwrites the stored value only when the response has a
     * non-empty value for it.
     */
    private void parseValidatedAddress(Order order, XMLResponseDocument response, USPSRequest.USPSRequestType requestType) throws BadResponseException
    {
        try {
            response.setRoot(requestType.rootNode + "Response");
        } catch (MissingRootException e) {
            throw new BadResponseException("Recieved unexpected type of label from USPS.");
        }

        OrderAddress address = order.getShippingAddress();

        if (requestType.isExpressType()) {
            DBString toFirstName = (response.getOne("ToFirstName"));
            DBString toLastName = (response.getOne("ToLastName"));
            address.setNameFirst(toFirstName);
            address.setNameLast(toLastName);
        }

        DBString toFirm = (response.getOne("ToFirm"));
        if (!toFirm.isEmpty()) {
            address.setCompany(toFirm);
        }
        DBString toAddress1 = (response.getOne("ToAddress1"));
        if (!toAddress1.isEmpty()) {
            // The response's first address line goes into the apartment field and its second line
            // into address1, matching the order in which generateRequest sends those two fields.
            address.setAddressApt(toAddress1);
        }
        DBString toAddress2 = (response.getOne("ToAddress2"));
        if (!toAddress2.isEmpty()) {
            address.setAddress1(toAddress2);
        }
        DBString toCity = (response.getOne("ToCity"));
        if (!toCity.isEmpty()) {
            address.setCity(toCity);
        }
        DBString toState = (response.getOne("ToState"));
        if (!toState.isEmpty()) {
            address.setState(toState);
        }

        DBString toZip5 = (response.getOne("ToZip5"));
        DBString toZip4 = (response.getOne("ToZip4"));
        // For example, ZIP5 "12345" with ZIP4 "6789" gives "12345-6789", and with an empty ZIP4
        // gives "12345". When both are empty the result is empty and the stored zip is kept.
        DBString zip = DBString.of((toZip5.toString("")) + (toZip4.isEmpty() ? "" : "-" + toZip4.toString("")));
        if (!zip.isEmpty()) {
            address.setZip(zip);
        }
    }


    /**
     * Requires a tracking number and a label under the tags that the request type names. It stores
     * the number, then decodes the base64 label image, crops it for the request type, re-encodes
     * it as a monochrome PNG and saves that in the box's "_USPS_LABEL" custom field as base64.
     */
    private void parseBoxResponse(OrderBox orderBox, XMLResponseDocument response, USPSRequest.USPSRequestType requestType) throws BadResponseException
    {
        try {
            response.setRoot(requestType.rootNode + "Response");
        } catch (MissingRootException e) {
            throw new BadResponseException("Recieved unexpected type of label from USPS.");
        }

        DBString delNo = response.getOne(requestType.getResponseNumberTag());
        if (delNo.isEmpty()) {
            throw new BadResponseException("Received no tracking number from USPS.");
        }
        // Numbers of up to 30 characters are stored as a normal tracking number; longer ones go to
        // the unconventional field.
        if (delNo.toString("").length() <= 30) {
            orderBox.setTrackingNumber(delNo);
        } else {
            orderBox.setUnconventionalTrackingNumber(delNo);
        }

        DBString label = response.getOne(requestType.getResponseLabelTag());
        if (label.isEmpty()) {
            throw new BadResponseException("Received no label from USPS.");
        }

        // start_time times the whole label job, while cp_time is reset after each step so that
        // each multiTock call times one step.
        long start_time = System.currentTimeMillis();
        long cp_time = System.currentTimeMillis();

        //Decode the base 64 label
        byte[] labelImage = Base64.base64Decode(label.toString());
        CoreUtil.multiTock(cp_time, "Base 64 decode.");
        cp_time = System.currentTimeMillis();

        //Get the image
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(labelImage));
        } catch (NoSuchElementException e) {
            throw new BadResponseException("Unable to read image.");
        } catch (IOException e) {
            throw new BadResponseException("Broken byte array stream.");
        }
        // ImageIO.read returns null when no registered reader recognizes the bytes.
        if (image == null) {
            throw new BadResponseException("Unable to read image.");
        }

        CoreUtil.multiTock(cp_time, "Decode image.");
        cp_time = System.currentTimeMillis();

        //Crop the image
        BufferedImage cutImage = USPSLabelCutter.cutLabel(requestType, image);

        CoreUtil.multiTock(cp_time, "Crop image.");
        cp_time = System.currentTimeMillis();

        //Re-encode as a compact monochrome png
        byte[] labelPng = CoreImageUtil.encodeCompactMonochromePng(cutImage);

        CoreUtil.multiTock(cp_time, "PNG encode.");
        cp_time = System.currentTimeMillis();

        orderBox.setCustom("_USPS_LABEL", Base64.base64Encode(labelPng));

        CoreUtil.multiTock(cp_time, "Base 64 Encode and save to class.");

        CoreUtil.multiTock(start_time, "Cut and reencoded USPS label.");
    }

    /**
     * Express orders go through the express builder. It takes separate first and last names, phone
     * numbers passed through alphaNumeritate, flat-rate, no-signature, no-holiday and no-weekend
     * flags, and a GIF label. Other orders take their request type from the box's confirmation,
     * combined names, the ship type's name, an address-service flag and a TIF label. Both builders
     * take the negation of the order's bypass-address-validation flag and both end with the sender
     * and billing names and emails.
     */
    private USPSRequest generateRequest(Order order, OrderBox box) throws IncompleteDataException
    {
        if (CoreOrderService.getModulesShipType(order).equals(USPSShipType.EXPRESS))
        {
            return USPSRequest.getExpressInstance(order.getFutureShipTime(), order.getFromAddress().getNameFirst(), order.getFromAddress().getNameLast(),
                    order.getFromAddress().getCompany(), order.getFromAddress().getAddressApt(), order.getFromAddress().getAddress1(),
                    order.getFromAddress().getCity(), order.getFromAddress().getState(), order.getFromAddress().getZip5(),
                    order.getFromAddress().getZip4(), DBString.of(CoreUtil.alphaNumeritate(order.getFromAddress().getPhone().toString())),
                    order.getShippingAddress().getNameFirst(), order.getShippingAddress().getNameLast(), order.getShippingAddress().getCompany(),
                    order.getShippingAddress().getAddressApt(), order.getShippingAddress().getAddress1(), order.getShippingAddress().getCity(),
                    order.getShippingAddress().getState(), order.getShippingAddress().getZip5(), order.getShippingAddress().getZip4(),
                    DBString.of(CoreUtil.alphaNumeritate(order.getShippingAddress().getPhone().toString())),
                    CoreOrderBoxService.getEffectiveWeight(box), DBBoolean.of(USPSOrderOptions.isFlatRate(order)),
                    order.isBypassAddressValidation().negative(),
                    DBBoolean.of(new USPSOrderBox(box).getConfirmationType().isNoSignatureRequired()),
                    DBBoolean.of(USPSOrderOptions.isNoHoliday(order)), DBBoolean.of(USPSOrderOptions.isNoWeekend(order)),
                    USPSRequest.USPSImageType.GIF,
                    order.getFromAddress().getName(), order.getFromAddress().getEmail(),
                    order.getBillingAddress().getName(), order.getBillingAddress().getEmail());
        }
        else
        {
            return USPSRequest.getInstance(getRequestType(box), order.getFutureShipTime(), order.getFromAddress().getName(),
                    order.getFromAddress().getCompany(), order.getFromAddress().getAddressApt(), order.getFromAddress().getAddress1(),
                    order.getFromAddress().getCity(), order.getFromAddress().getState(), order.getFromAddress().getZip5(),
                    order.getFromAddress().getZip4(), order.getShippingAddress().getName(), order.getShippingAddress().getCompany(),
                    order.getShippingAddress().getAddressApt(), order.getShippingAddress().getAddress1(),
                    order.getShippingAddress().getCity(), order.getShippingAddress().getState(), order.getShippingAddress().getZip5(),
                    order.getShippingAddress().getZip4(), CoreOrderBoxService.getEffectiveWeight(box),
                    CoreOrderService.getModulesShipType(order).getName(), USPSRequest.USPSImageType.TIF,
                    DBBoolean.of(USPSOrderOptions.isAddressServiceRequested(order)), order.isBypassAddressValidation().negative(),
                    order.getFromAddress().getName(), order.getFromAddress().getEmail(),
                    order.getBillingAddress().getName(), order.getBillingAddress().getEmail());
        }
    }

    /**
     * Maps the box's confirmation: no signature gives DELIVERY_CONFIRMATION and signature gives
     * SIGNATURE_CONFIRMATION. Any other confirmation returns null, which generateRequest passes on
     * to getInstance unchanged.
     */
    @Nullable
    private USPSRequest.USPSRequestType getRequestType(OrderBox box)
    {
        DeliveryConfirmationType confirmation = box.getShipOptions().getConfirmationType();
        if (confirmation.isNoSignatureRequired())
            return USPSRequest.USPSRequestType.DELIVERY_CONFIRMATION;
        else if (confirmation.isSignatureRequired())
            return USPSRequest.USPSRequestType.SIGNATURE_CONFIRMATION;
        else
            return null;
    }
}
