/*
 * Renders a 4×6-inch, 300 dpi grayscale SmartPost shipping label for one order box. makeLabel
 * checks the addresses and the tracking number, and stores the box, addresses, barcode string and
 * graphics context in fields. It then calls the block methods top to bottom. Those block methods
 * share g2, width, height and the pen point cur. They depend on that setup and on the call order,
 * because later blocks read cur as left by earlier ones. Each makeLabel call overwrites all of
 * this state.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.base.Version;
import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.util.LabelUtil;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FedExSmartPostLabel {
    /**
     * Used only by getBarcodeImage, to log the assembled barcode data at debug level.
     */
    private static final Logger trace = Logger.getLogger("trace");

    /**
     * The end point returned by the last LabelUtil.drawMultiLine call. The next element is placed
     * from it, so it must be non-null before blockE_TrackingBarcode writes cur.y.
     */
    private Point cur;
    private Graphics2D g2;

    @Nullable
    private OrderBox orderBox;

    private DBString postnetDB;

    /**
     * Pixel distances at 300 dpi. 300/4 gives 75, and 300/16 gives 18 after truncation. The
     * multiples give 1.5" = 450, 1.25" = 375 and 1.75" = 525.
     */
    private static final int _1d16_inches = 18;
    private static final int _1d4_inches = 75; // we're rendering at 300dpi
    private static final int _1_1d2_inches = _1d4_inches * 6;
    private static final int _1_1d4_inches = _1d4_inches * 5;
    private static final int _1_3d4_inches = _1d4_inches * 7;

    private int width; // in pixels
    private int height; // in pixels
    private final int leftMargin = _1d4_inches;
    private String postnet;
    private OrderAddress fromAddress;
    private OrderAddress toAddress;
    private final int topMargin = _1d16_inches;
    private Font uspsFont;
    private Font uspsFont2;
    private static final String[] CANADA_SHIP_TO_TEXT = { "TO/", "DEST:" };
    private static final String[] DOMESTIC_SHIP_TO_TEXT = { "SHIP", "TO:" };

    @NotNull
    public BufferedImage makeLabel(@NotNull OrderBox box) throws IncompleteDataException {

        // Throws NullPointerException if the box is not attached to an order.
        Order o = (Order) Preconditions.checkNotNull(box.getOrder());

        if (o.getFromAddress() == null)
            throw new IncompleteDataException("No from address specified.");

        if (o.getShippingAddress() == null)
            throw new IncompleteDataException("No shipping address specified.");

        this.fromAddress = o.getFromAddress();
        this.toAddress = o.getShippingAddress();

        orderBox = box;
        // Combines the box's effective tracking number with the destination ZIP5 to form the
        // barcode string. Missing values are passed as "", and an empty result is rejected just
        // below.
        postnetDB = DBString.of(new TrackingNumber(
                CoreOrderBoxService.getEffectiveTrackingNumber(orderBox).toString(""),
                this.toAddress.getZip5().toString("")).getBarCodeString());

        if (postnetDB.isEmpty())
            throw new IncompleteDataException("Missing tracking number.");

        postnet = postnetDB.toString();

        // The 420 form carries an 8-character prefix in front of the same 22 characters as the
        // plain form, so 8 + 22 = 30. getBarcodeImage depends on this split.
        int lengthWith420 = 30;
        int lengthWithout420 = 22;
        boolean has420 = postnet.startsWith("420");

        if ((has420 && postnet.length() != lengthWith420) ||
                (!has420 && postnet.length() != lengthWithout420))
            throw new IncompleteDataException("Incorrect tracking number.");

        width = 1200; // 300px/inch * 4"
        height = 1800; // 300px/inch * 6"

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

        g2 = image.createGraphics();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, width, height);
        g2.setColor(Color.BLACK);
        // The stroke is centered on the path. Offsetting by 3/2 = 1 and shrinking by 4 keeps the
        // 3-pixel border inside the 1200×1800 image.
        int borderWidth = 3;
        g2.setStroke(new BasicStroke(borderWidth));
        g2.drawRect(borderWidth / 2, borderWidth / 2, width - borderWidth - 1, height - borderWidth - 1);

        // The order matters. blockA sets cur, blockD moves it, and blockE then resets cur.y.
        // blockF's Canada text reads the cur.x that putReferenceNumbers left behind.
        blockA_ShipFrom();
        blockB_Indicia(box);
        blockC_AncillaryEndorsement();
        blockD_ShipTo();
        blockE_TrackingBarcode();
        blockF_CustomerUseOrCanada(o);

        return image;
    }

    /**
     * Draws the bold heading at the top-left margin, then the sender address 18 px below the
     * heading's end point.
     */
    private void blockA_ShipFrom() {
        String[] fromAddressInfo = LabelUtil.prepareAddress(
                fromAddress,
                ISOCountry.guess(DBString.of("United States")),
                false, true, 0);

        cur = LabelUtil.drawMultiLine(
                new String[] { "SHIP FROM:" },
                LabelUtil.FONT_10PT_B,
                g2,
                leftMargin,
                topMargin,
                false);

        cur = LabelUtil.drawMultiLine(
                fromAddressInfo,
                LabelUtil.FONT_8PT,
                g2,
                leftMargin,
                cur.y + _1d16_inches,
                false);

    }

    /**
     * Drawn only for non-Canada destinations. For example, left = 1200 − 18 − (int)(375 × 0.81 =
     * 303.75) = 878, so the 300-px box ends at 1178.
     */
    private void blockB_Indicia(@NotNull OrderBox box) {
        if (!OrderAddressService.getCountry(box.getOrder().getShippingAddress()).isCanada()) {
            indicia(getIndiciaText(box), (int) (width - _1d16_inches - _1_1d4_inches * 0.81), topMargin);

        }
    }

    /**
     * Canada destinations get no endorsement lines. Otherwise up to two lines are built, and
     * either line stays null when its option is off.
     */
    private void blockC_AncillaryEndorsement() {
        if (OrderAddressService.getCountry(orderBox.getOrder().getShippingAddress()).isCanada())
            return;

        // The block begins at 300 px, which is 1 inch down.
        int topOfBlock = 300;
        String endorsement1 = null;
        String endorsement2 = null;

        if (new SmartPostOrderBox(orderBox).getCarrierLeaveIfNoResponse().isTrue())
            endorsement1 = "Carrier Leave If No Response";

        AncillaryEndorsementService service = new SmartPostOrderBox(orderBox).getAncillaryEndorsementService();
        if (service != null && !service.equals(AncillaryEndorsementService.NONE)) {
            endorsement2 = service.description + " Requested";
        }

        LabelUtil.drawMultiLine(
                new String[] { endorsement1 },
                LabelUtil.FONT_8PT,
                g2,
                leftMargin,
                topOfBlock,
                true);
        // When the first line is present, the second starts below it by the first line's height
        // plus a gap of leftMargin (75 px). Otherwise the second takes the first line's place.
        int endorsement2Top;
        if (endorsement1 == null) {
            endorsement2Top = topOfBlock;
        } else {
            TextLayout endorsement1Size = new TextLayout(endorsement1, LabelUtil.FONT_8PT, g2.getFontRenderContext());
            endorsement2Top = topOfBlock + (int) endorsement1Size.getBounds().getHeight() + leftMargin;
        }
        LabelUtil.drawMultiLine(
                new String[] { endorsement2 },
                LabelUtil.FONT_8PT,
                g2,
                leftMargin,
                endorsement2Top,
                true);

    }

    /**
     * The ship-to block starts at 450 px and is 375 px tall. Canada destinations get a bold city,
     * state and ZIP and the alternate caption. A rotated version string is also drawn at the right
     * edge.
     */
    private void blockD_ShipTo() {
        int blockHeight = _1_1d4_inches;
        boolean boldCityStateZip = OrderAddressService.getCountry(toAddress).isCanada();
        String[] shipToLines = LabelUtil.prepareAddress(toAddress, ISOCountry.guess(DBString.of("United States")),
                false, true, 0, boldCityStateZip);
        int topShipTo = _1_1d2_inches;
        int shipToHeight = _1_1d4_inches;
        String[] shipToStrings = OrderAddressService.getCountry(toAddress).isCanada() ? CANADA_SHIP_TO_TEXT
                : DOMESTIC_SHIP_TO_TEXT;
        // This first call's returned end point is used only to measure the caption. The point is
        // then converted to a width and height so the second call can center the caption
        // vertically within the block.
        Point shipToTextBounds = LabelUtil.drawMultiLine(
                shipToStrings,
                LabelUtil.FONT_12PT_B,
                g2, leftMargin,
                topShipTo,
                false,
                false);
        shipToTextBounds.x -= leftMargin;
        shipToTextBounds.y -= topShipTo;
        cur = LabelUtil.drawMultiLine(
                shipToStrings,
                LabelUtil.FONT_12PT_B,
                g2,
                leftMargin,
                topShipTo + shipToHeight / 2 - shipToTextBounds.y / 2, // centering label
                false);
        // The address is measured the same way, then drawn 36 px right of the caption's end and
        // centered within the 375-px block height.
        int addressHeight = LabelUtil.drawMultiLine(
                shipToLines,
                LabelUtil.FONT_10PT,
                g2,
                cur.x + _1d16_inches * 2,
                topShipTo,
                false, false).y - topShipTo;

        cur = LabelUtil.drawMultiLine(
                shipToLines,
                LabelUtil.FONT_10PT,
                g2,
                cur.x + _1d16_inches * 2,
                topShipTo + (blockHeight - addressHeight) / 2, // centering label
                false);
        // Measures the version string so that, once rotated, its width becomes its vertical extent
        // for centering.
        String mfgProductVersion = getManufacturerProductVersionString();
        int mfgProductVersionWidth = measureWidth(
                new String[] { mfgProductVersion },
                LabelUtil.FONT_6PT,
                g2);
        // 1200 − 36 = 1164. Rotating by π/2 about this point runs the text downward along the
        // right edge.
        int mfgProductVersionX = width - _1d16_inches * 2;
        int mfgProductVersionY = topShipTo + (blockHeight - mfgProductVersionWidth) / 2; // centered
        g2.translate(mfgProductVersionX, mfgProductVersionY);
        g2.rotate(Math.PI / 2);
        LabelUtil.drawMultiLine(new String[] { mfgProductVersion }, LabelUtil.FONT_6PT, g2, 0, 0, false);
        // Undone in reverse order, so later blocks draw with the unrotated, untranslated
        // transform.
        g2.rotate(-Math.PI / 2);
        g2.translate(-mfgProductVersionX, -mfgProductVersionY);
    }

    private String getManufacturerProductVersionString() {
        return String.format("TRSHP-RS-%s", Version.buildVersion);
    }

    /**
     * Always starts at y = 825, no matter where the ship-to block ended. With delivery
     * confirmation, 18-px black bars are drawn full-width above and below the barcode section.
     */
    private void blockE_TrackingBarcode() throws IncompleteDataException {
        int topOfBlockE = 825;
        // This write needs cur to be non-null, which the earlier blocks guarantee.
        cur.y = topOfBlockE;

        boolean deliveryConfirmation = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED.equals(
                orderBox.getShipOptions().getConfirmationType());

        if (deliveryConfirmation) {
            g2.fillRect(0, cur.y, width, 18);
            cur.y += _1d16_inches + 1;
        }

        // A compound assignment to an int narrows the result, so each += 42.3 adds 42 pixels.
        cur.y += 42.3;

        uspsFont = new Font("Arial", Font.BOLD, (int) Math.ceil(47.91666666666667));
        uspsFont2 = LabelUtil.FONT_10PT_B;

        // Non-Canada labels get a centered heading whose wording depends on delivery confirmation.
        // Canada labels get the single letter at x = 0 instead.
        if (!OrderAddressService.getCountry(toAddress).isCanada()) {
            String aboveBarcodeText = deliveryConfirmation ? "ZIP \u2013 USPS DELIVERY CONFIRM e-VS" : "ZIP \u2013 e-VS";
            String[] zipUsps = { aboveBarcodeText };

            int left = width / 2 - measureWidth(zipUsps, uspsFont, g2) / 2;

            cur = LabelUtil.drawMultiLine(
                    zipUsps,
                    uspsFont,
                    g2,
                    left,
                    cur.y);
        } else {
            cur = LabelUtil.drawMultiLine(
                    new String[] { "A" },
                    uspsFont,
                    g2,
                    0,
                    cur.y,
                    false,
                    false);
        }

        // Throws IncompleteDataException if LabelUtil cannot build the barcode.
        BufferedImage postnetBarcode = getBarcodeImage(postnet);

        cur.y += 42.3;

        // Centers the barcode horizontally, then moves the pen below it for the human-readable
        // tracking line.
        int left = width / 2 - postnetBarcode.getWidth() / 2;
        g2.drawImage(postnetBarcode, null, left, cur.y);
        cur.y += postnetBarcode.getHeight();

        cur.y += 42.3;

        String[] track = { LabelUtil.postnetFormat(postnet) };
        left = width / 2 - measureWidth(track, uspsFont2, g2) / 2;
        cur = LabelUtil.drawMultiLine(track, uspsFont2, g2, left, cur.y);

        cur.y += 42.3;

        // The closing bar mirrors the one drawn above the heading.
        if (deliveryConfirmation) {
            g2.fillRect(0, cur.y, width, 18);
            cur.y += _1d16_inches + 1;
        }

        cur.y += 42.3;

    }

    /**
     * Starts at 1350 px. Reference numbers are always drawn, and Canada destinations also get the
     * large destination text.
     */
    private void blockF_CustomerUseOrCanada(Order o) {
        int topOfBlockF = 1350;
        putReferenceNumbers(o, topOfBlockF);

        if (OrderAddressService.getCountry(toAddress).isCanada()) {
            blockF_CanadaVersion(topOfBlockF);
        }
    }

    /**
     * Empty references stay "". The longer line picks the font, which is the first candidate that
     * fits within 1200 − 150 = 1050 px. Both lines are drawn 75 px below the block top.
     */
    private void putReferenceNumbers(Order o, int topOfBlock) {
        String ref1 = "";
        String ref2 = "";
        if (!o.getReference(0).isEmpty())
            ref1 = "REF #1: " + o.getReference(0).toString();
        if (!o.getReference(1).isEmpty())
            ref2 = "REF #2: " + o.getReference(1).toString();
        String longestRef = ref1.length() > ref2.length() ? ref1 : ref2;
        Font fontToFitTheWidth = LabelUtil.fontToFit(
                longestRef,
                width - _1d4_inches * 2,
                new Font[] { LabelUtil.FONT_8PT, LabelUtil.FONT_8PT, LabelUtil.FONT_6PT, LabelUtil.FONT_5PT }, g2);
        cur = LabelUtil.drawMultiLine(
                new String[] { ref1, ref2 },
                fontToFitTheWidth,
                g2,
                leftMargin,
                topOfBlock + leftMargin);
    }

    /**
     * Measures the text height first. It then places the text so it ends 36 px above the bottom of
     * a 450-px block, drawing across the full label width.
     */
    private void blockF_CanadaVersion(int topOfBlockF) {
        String text = "FXSP to CANADA";
        // Only the returned y is used here, so the x passed to this measuring call does not affect
        // the height.
        int textHeight = LabelUtil.drawMultiLine(new String[] { text }, LabelUtil.FONT_20PT_B, g2, cur.x + _1d16_inches * 2,
                topOfBlockF, false, false).y - topOfBlockF;
        int blockHeight = 450; // 1.5"
        int bottomMargin = _1d16_inches * 2;

        cur = LabelUtil.drawMultiLine(
                new String[] { text },
                LabelUtil.FONT_20PT_B,
                g2,
                0,
                topOfBlockF + (blockHeight - textHeight - bottomMargin),
                false,
                width,
                true);
    }

    /**
     * The cast throws ClassCastException if the order's module ship type is not a
     * SmartPostShipType. Delivery confirmation on any type other than US_ParcelSelect yields five
     * lines that include "& Fees". Otherwise it yields four lines.
     */
    private String[] getIndiciaText(OrderBox box) {
        boolean deliveryConfirmation = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED
                .equals(box.getShipOptions().getConfirmationType());
        SmartPostShipType shipType = (SmartPostShipType) CoreOrderService.getModulesShipType(box.getOrder());
        String serviceString = shipType.getIndiciaTopString();
        if (deliveryConfirmation && !shipType.equals(SmartPostShipType.US_ParcelSelect)) {
            return new String[] { serviceString, "U.S. Postage & Fees", "Paid", "SMARTPOST", "e-VS" };
        } else {
            return new String[] { serviceString, "U.S. Postage Paid ", "SMARTPOST", "e-VS" };
        }
    }

    /**
     * Draws a 300×187-px box with a 3-px stroke and centers the lines vertically inside it. For
     * example, 100 px of text gives top + (187 − 100)/2 = top + 43.
     */
    private void indicia(String[] lines, int left, int top) {
        Font font = LabelUtil.FONT_7PT;

        g2.setStroke(new BasicStroke(3));
        int indiciaHeight = 187;
        g2.drawRect(left, top, 300, indiciaHeight);

        int textHeight = LabelUtil.drawMultiLine(lines, font, g2, left, top, false, false).y - top;
        top += (indiciaHeight - textHeight) / 2;
        LabelUtil.drawMultiLine(lines, font, g2, left, top, false, 300, true);

        // Leaves the stroke at 1 px for the blocks that follow.
        g2.setStroke(new BasicStroke(1));

    }

    /**
     * A 30-character 420 string becomes FNC1 + its first 8 characters + FNC1 + the remaining 22. A
     * 22-character string gets only the leading FNC1.
     */
    protected static BufferedImage getBarcodeImage(String postnet) throws IncompleteDataException {

        String bcData = "";
        char FNC1 = '\u00ca'; // FNC1

        if (postnet.startsWith("420")) {
            bcData = FNC1 + postnet.substring(0, 8) + FNC1 + postnet.substring(8);
        } else {
            bcData = FNC1 + postnet;
        }

        trace.debug("Generating barcode w/ tracking string: '" + bcData + "'");

        return LabelUtil.getAdvancedBarcodeImage(bcData, 19.558, 0.35559999999999997, false);

    }

    /**
     * Returns the pixel width of the widest line, truncated to an int. Null and empty lines are
     * skipped, so an all-empty array gives 0.
     */
    private static int measureWidth(String[] add, Font f, Graphics2D g2) {

        int mW = 0; // maximum width
        for (int i = 0; i < add.length; i++) {
            String line = add[i];

            if (line == null || line.length() == 0)
                continue;

            TextLayout tl = new TextLayout(line, f, g2.getFontRenderContext());

            mW = (int) Math.max(mW, tl.getBounds().getWidth());
        }

        return mW;
    }

    /**
     * Builds a sample order with sender and recipient addresses, one box with delivery
     * confirmation and one item, then writes the rendered label as a PNG to the working directory.
     */
    public static void main(String[] args) throws Exception {

        Order o = new Order();

        OrderAddress bako = new OrderAddress(
                DBString.of("Example Consulting, LLC"), // name
                DBString.of("Alex"), // firstname,
                DBString.of("Sample"), // last
                DBString.of("100 Main St"), // address
                DBString.of(), // address 2
                DBString.of("Springfield"), // city
                DBString.of("CA"), // state
                DBString.of("93312"), // zip
                DBString.of("United States"), // country
                DBString.of("555-010-0100"), // phone
                DBString.of("sender@mail.example")); // email

        o.setFromAddress(bako);

        OrderAddress home = new OrderAddress(
                DBString.of("Acme Shipping, LLC"), // name
                DBString.of("Jordan"), // firstname,
                DBString.of("Sample"), // last
                DBString.of("200 Oak St."), // address
                DBString.of("Apt #1"), // address 2
                DBString.of("Riverside"), // city
                DBString.of("CA"), // state
                DBString.of("95112"), // zip
                DBString.of("United States"), // country
                DBString.of("555-010-0200"), // phone
                DBString.of("recipient@mail.example")); // email

        o.setShippingAddress(home);
        o.setBillingAddress(home);

        OrderBox box = new OrderBox();
        // The 22 characters match the plain, non-420 length that makeLabel requires.
        box.setTrackingNumber(DBString.of("9102111222333000000026")); // test tracking number
        box.getShipOptions().setConfirmationType(DeliveryConfirmationType.NO_SIGNATURE_REQUIRED);

        o.addBox(box);

        // one item
        OrderItem.createItemInBox(
                box,
                1,
                DBString.of("BALL"), // SKU
                DBString.of("BALL"), // Description
                DBString.of("Danger ball"), // Options
                DBMoney.of("50", "USD"), // Price
                DBString.of("YES"), // Taxable
                DBString.of("somewhere"),
                DBString.of());

        System.out.println("writing image");

        BufferedImage label = new FedExSmartPostLabel().makeLabel(o.getBox(0));

        FileOutputStream fos = new FileOutputStream("smartpost label.png");
        ImageIO.write(label, "png", fos);
        fos.close();
        System.out.println("done");

    }

}
