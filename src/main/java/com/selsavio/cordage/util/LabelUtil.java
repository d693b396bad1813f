package com.selsavio.cordage.util;

import com.idautomation.linear.BarCode;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container for utilities to help with things such as generating labels
 * Utilities included here:
 * drawMultiLine(...)   - will draw a string array line-by-line
 * getBarcodeImage(...) - will create a BufferedImage of a barcode for the String value
 *
 *
 *
 * General drawing guidelines:
 *
 * Create Standard Fonts
 *  Based on a 300DPI
 *    1pt is 1/72 inch, i.e. DPI / 72 dots high
 *
 * Format Address correctly
 *  - call prepareAddress(...) to format address correctly
 *  you now have an array to use for drawMultiLine
 *
 *
 * To Draw Address
 *   call drawMultiLine with the upper left x, y of the text
 *
 */
public class LabelUtil {
    private static final Logger trace = Logger.getLogger("trace");

    // DEBUG Levels
    public static final int DEBUG = 10;

    // =======================
    //   Standard DPI's
    // =======================
    public static final double DPI = 300;           // DPI: 1 inch = 300 Dots
    public static final double TOHRATIO = 1; //Multiplier for image sizes relative to the standard DPI
    public static final double DPIT= DPI / 72 * TOHRATIO; // DPI: 1pt = 4.16 Dots

    // =======================
    //   Convertions
    // =======================
    public static final double CM_PER_INCH = 2.54;
    public static final double MM_PER_INCH = 25.4;
    public static final double MM_PER_MIL = 0.0254;

    // =======================
    //   Standard Fonts
    // =======================
    public static final Font FONT_5PT  = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *5));
    public static final Font FONT_6PT  = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *6));
    public static final Font FONT_7PT  = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *7));
    public static final Font FONT_8PT  = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *8));
    public static final Font FONT_9PT  = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *9));
    public static final Font FONT_10PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *10));
    public static final Font FONT_10_5PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *10.5));
    public static final Font FONT_10PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *10));
    public static final Font FONT_11PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *11));
    public static final Font FONT_11PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *11));
    public static final Font FONT_12PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *12));
    public static final Font FONT_12PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *12));
    public static final Font FONT_14PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *14));
    public static final Font FONT_15PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *15));
    public static final Font FONT_15PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *15));
    public static final Font FONT_16PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *16));
    public static final Font FONT_16PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *16));
    public static final Font FONT_20PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(DPI / 72 *20));
    public static final Font FONT_20PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(DPI / 72 *20));

    // =======================
    //   Drawing Methods
    // =======================
    @NotNull
    public static Point drawMultiLine(@NotNull String[] lines, @NotNull Font font, @NotNull Graphics2D g2, int x, int y) {
        // Defaults to tight stacking and actually drawing.
        return drawMultiLine(lines, font, g2, x, y, true);
    }

    @NotNull
    public static Point drawMultiLine(@NotNull String[] lines, @NotNull Font font, @NotNull Graphics2D g2, int x, int y, boolean tight) {
        return drawMultiLine(lines, font, g2, x, y, tight, true);
    }

    @NotNull
    public static Point drawMultiLine(@NotNull String[] lines, @NotNull Font font, @NotNull Graphics2D g2, int x, int y, boolean tight, boolean doActualDraw) {
        // A centerInWidth of 0 turns centering off.
        return drawMultiLine(lines, font, g2, x, y, tight, 0, doActualDraw);
    }

    /**
     * simple helper function to send a new
     * set of lines to be drawn in the graphics context
     * form top to bottom ie: x,y represents the UPPER LEFT
     * to help us draw as we wish. It understands certain control sequences
     * (such as \b for bold. ie "\bhello there in bold"
     * (just \b for bold and nothing for plain - you cant put in specific fonts here
     * @param lines array of Strings to be drawn as lines
     * @param font main font to use
     * @param g2 graphics object to draw them on
     * @param x x location of the upper,left corner
     * @param y y location of the upper,left corner
     * @param tight if true, text bounds are used to stack vertically if false, font heights are used
     *
     * @return lower right corner (max x, max y) of the total area after draw
     * so you can figure out total width for backgrounds and such...
     */
    @NotNull
    public static Point drawMultiLine(@NotNull String[] lines, @NotNull Font font, @NotNull Graphics2D g2, int x, int y, boolean tight, int centerInWidth, boolean doActualDraw) {
        // The extents start at the top-left corner, so an array whose lines are all null or empty
        // returns (x, y).
        int mX = x;
        int mY = y;

        boolean startAdded = false;
        // lY is the baseline, but y is the top edge, so the first drawn line moves it down once
        // before drawing.
        int lY = y;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Null and empty lines are skipped and take no vertical space.
            if ((line == null) || (line.length() == 0)) {
                continue;
            }
            Font ef = font;
            // A leading \b (the backspace character) marks the line as bold. The marker is removed
            // before layout, so it is neither drawn nor measured.
            if (line.substring(0, 1).equals("\b")) {
                ef = font.deriveFont(Font.BOLD);
                line = line.substring(1);
            }
            TextLayout tl = new TextLayout(line, ef, g2.getFontRenderContext());
            // Only the first non-empty line steps from the top edge to its baseline. It steps by
            // its ink height when tight, otherwise by the font ascent.
            if (!startAdded) {
                if (tight) {
                    lY += tl.getBounds().getHeight();
                } else {
                    lY += tl.getAscent();
                }
                startAdded = true;
            }

            //center?
            int thisX = x;
            // Centers within centerInWidth pixels starting at x. For example, a width of 400 and
            // text 100 wide gives thisX = x + 150. Text wider than the width starts left of x.
            if (centerInWidth>0) {
                thisX=(int)(x + ((double)centerInWidth-(double)tl.getBounds().getWidth()) / 2.0);
            }
            // With doActualDraw false the call only measures and returns the same extents.
            if (doActualDraw) {
                tl.draw(g2, thisX, lY);
            }

            // Extents use each line's ink bounds, offset by that line's own x and baseline.
            mX = (int) Math.max(mX, thisX + tl.getBounds().getMaxX());
            mY = (int) Math.max(mY, lY + tl.getBounds().getMaxY());
            // Tight stacking advances by ascent alone, so descenders can reach into the next line.
            // Otherwise the full line height including leading is used.
            if (tight) {
                lY += (int) tl.getAscent();
            } else {
                lY += (int) (tl.getAscent() + tl.getDescent() + tl.getLeading());
            }

        }
        return new Point(mX, mY);
    }

    /**
     * Uses the same skipping and bold-marker rules as drawMultiLine. Null or empty lines are
     * dropped, so list positions need not match the input indexes.
     */
    @NotNull
    public static List<TextLayout> layoutMultiLine(@NotNull String[] lines, @NotNull Font f, FontRenderContext fontRenderContext) {
        List<TextLayout> layouts = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((line == null) || (line.length() == 0)) {
                continue;
            }
            Font ef = f;
            if (line.substring(0, 1).equals("\b")) {
                ef = f.deriveFont(Font.BOLD);
                line = line.substring(1);
            }
            TextLayout tl = new TextLayout(line, ef, fontRenderContext);
            layouts.add(tl);
        }
        return layouts;
    }

    /**
     * Bounds are relative to x = 0 and the first line's baseline at y = 0, with lines stacked by
     * ascent as in tight drawMultiLine. The origin is always included because the extents start at
     * 0. An empty list gives an empty rectangle at the origin.
     */
    @NotNull
    public static Rectangle getBounds(@NotNull List<TextLayout> lineLayouts) {
        int minX = 0;
        int maxX = 0;
        int minY = 0;
        int maxY = 0;

        int lineY = 0;
        for (TextLayout lineLayout : lineLayouts) {
            minX = (int) Math.min(minX, lineLayout.getBounds().getMinX());
            minY = (int) Math.min(minY, lineY + lineLayout.getBounds().getMinY());
            maxX = (int) Math.max(maxX, lineLayout.getBounds().getMaxX());
            maxY = (int) Math.max(maxY, lineY + lineLayout.getBounds().getMaxY());
            lineY += (int) lineLayout.getAscent();
        }

        return new Rectangle(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * The location provided is the UL of the Rectangle containing the text to draw.
     *
     * TextLayout objects know the BaseLine and the UL of the Rectangle
     * containing the text
     *
     */
    public static void drawMultiLine(@NotNull List<TextLayout> lineLayouts, Graphics2D g2, @NotNull Point loc) {
        // Mirrors tight drawMultiLine: the first line moves from loc to its baseline by its ink
        // height, and later lines advance by ascent.
        int lineY = loc.y;
        boolean startAdded = false;
        for (TextLayout lineLayout : lineLayouts) {
            if (!startAdded) {
                lineY += lineLayout.getBounds().getHeight();
                startAdded = true;
            }

            lineLayout.draw(g2, loc.x, lineY);
            lineY += (int) lineLayout.getAscent();
        }
    }

    //=============================================
    // Start Address Manipulation Code
    //=============================================
    @NotNull
    public static String[] prepareAddress(OrderAddress address, Country countryHider, boolean loneLast) {
        // An apartment limit of 0 never puts the apartment inline, and the phone is shown.
        return prepareAddress(address, countryHider, loneLast, false, 0, false);
    }

    @NotNull
    public static String[] prepareAddress(OrderAddress address, Country countryHider, boolean loneLast, boolean hidePhoneNumber, int inLineAptNoLength) {
        return prepareAddress(address, countryHider, loneLast, hidePhoneNumber, inLineAptNoLength, false);
    }


    /**
     * Always returns seven entries. A null address gives "N/A" followed by six empty strings.
     * Empty fields are skipped, so lines are packed without gaps.
     */
    @NotNull
    public static String[] prepareAddress(@Nullable OrderAddress address, Country countryHider, boolean loneLast, boolean hidePhoneNumber, int inLineAptNoLength, boolean boldCityStateZip) {
        // At most five leading lines plus city/state/zip and country, so seven slots always
        // suffice.
        String res[] = new String[7];
        int index = 0;
        if (address == null) {
            res[index++] = "N/A";
            for (int i = 0; i < 6; i++) {
                res[index++] = new String();
            }
            return res;
        }
        if (!address.getName().isEmpty()) {
            res[index++] = format(address.getName());
        }
        if (!address.getCompany().isEmpty()) {
            res[index++] = format(address.getCompany());
        }
        if (!hidePhoneNumber && !address.getPhone().isEmpty()) {
            res[index++] = phoneFormat(address.getPhone());
        }
        if (
                (!address.getAddress1().isEmpty())
                        && (!address.getAddressApt().isEmpty())
                        && (address.getAddressApt().toString().length() < inLineAptNoLength)
        ) {
            res[index++] = format(address.getAddress1()) + " #" + format(address.getAddressApt());
        } else {
            if (!address.getAddress1().isEmpty()) {
                res[index++] = format(address.getAddress1());
            }
            if (!address.getAddressApt().isEmpty()) {
                res[index++] = format(address.getAddressApt());
            }
        }

        // Each part adds a trailing space, so without a zip the line ends in a space.
        String csz;
        csz = "";
        if (!address.getCity().isEmpty()) {
            String city = format(address.getCity()).toString().trim();
            // Cities over 14 characters are cut to 13 plus ".", keeping the result at 14. For
            // example, a 20-character city keeps its first 13 characters.
            if (city.length() > 14) {
                city = city.substring(0, 13) + ".";
            }
            csz += city + " ";
        }
        if (!address.getState().isEmpty()) {
            csz += format(OrderAddressService.getStateAbbreviated(address)) + " ";
        }
        if (!address.getZip().isEmpty()) {
            csz += formatZip(address.getZip());
        }

        String cszD = csz;
        // \b is the bold marker understood by drawMultiLine and layoutMultiLine.
        if (boldCityStateZip) {
            cszD = "\b" + cszD;
        }

        String country;
        // The country line is left out when it equals countryHider.
        if (OrderAddressService.getCountry(address).equals(countryHider)) {
            country = "";
        } else {
            country = format(DBString.of(OrderAddressService.getCountry(address).getEnglish(), true));
        }

        // Packed layout: city/state/zip and country follow the other lines, and the remaining
        // slots are filled with empty strings.
        if (!loneLast) {
            if (!cszD.equals("")) {
                res[index++] = cszD;
            }
            if (!country.equals("")) {
                res[index++] = country;
            }
            for (; index < 7; index++) {
                res[index] = "";
            }
        } else {
            // loneLast layout: the final line always sits in slot 6, and unused slots before it
            // stay null, which drawMultiLine skips. When a country is shown, city/state/zip
            // follows the other lines and the country goes last.
            if (country.equals("")) {
                res[6] = cszD;
            } else {
                res[index++] = cszD;
                res[6] = country;
            }
        }
        return res;
    }


    /**
     * simple method to format a db-string for consistency
     * for example, trims, replaces punctuation and makes all CAPITALS
     * @param in in db string
     */
    public static String format(@NotNull DBString in) {
        // Unset values give an empty string.
        if (!in.isSet()) {
            return "";
        }
        return CoreUtil.replacePunctuation(in.toString().trim().toUpperCase());
    }

    /**
     * Same as above but for zips; 9 digit zips get a dash after the first 5
     * @param in
     */
    public static String formatZip(@NotNull DBString in) {
        if (!in.isSet()) {
            return "";
        }
        String zip = CoreUtil.replacePunctuation(in.toString().trim().toUpperCase());
        // The length is checked after punctuation is replaced. For example, "123456789" becomes
        // "12345-6789". Other lengths pass unchanged.
        if (zip.length() == 9) {
            zip = zip.substring(0, 5) + "-" + zip.substring(5, 9);
        }
        return zip;
    }

    /**
     * Simple format for US phone numbers
     * @param in
     */
    public static String phoneFormat(@NotNull DBString in) {
        String s = CoreUtil.replacePunctuation(in.toString().trim().toUpperCase());
        // Only strings of digits and spaces are reformatted. Anything else is returned after
        // normalising.
        if (!s.matches("[0123456789 ]+")) {
            return s;
        }
        String digits = s.replaceAll("[ ]", "");
        // Requires exactly ten digits once spaces are removed, e.g. "123 456 7890" becomes "(123)
        // 456-7890". Other counts return the spaced original.
        if (digits.length() == 10) {
            return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6, 10);
        }
        return s;
    }

    @NotNull
    public static String postnetFormat(@NotNull String postnet) {
        // Values starting with "420" need at least 8 characters: 3, then 5, then the rest in
        // fours. For example, "42012345ABCDEFGHI" becomes "420 12345 ABCD EFGH I".
        if (postnet.startsWith("420")) {
            return postnet.substring(0, 3) + " " + postnet.substring(3, 8) + " " + fourGroup(postnet.substring(8));
        }
        return fourGroup(postnet);
    }

    @NotNull
    public static String fourGroup(@NotNull String in) {
        // Groups of four from the left, e.g. "123456789" becomes "1234 5678 9". A length that is a
        // multiple of four keeps a trailing space, e.g. "1234" becomes "1234 ".
        if (in.length() > 3) {
            return in.substring(0, 4) + " " + fourGroup(in.substring(4));
        }
        return in;
    }

    @NotNull
    public static String threeGroup(@NotNull String in) {
        // Groups of three from the left, e.g. "12345" becomes "123 45". A length that is a
        // multiple of three keeps a trailing space.
        if (in.length() > 2) {
            return in.substring(0, 3) + " " + threeGroup(in.substring(3));
        }
        return in;
    }

    /**
     * Return barcode BufferedImage for string data
     * @param bcData Data to encode into barcode
     */
    @NotNull
    public static BufferedImage getBarcodeImage(@Nullable String bcData) {
        if ((bcData == null) || (bcData.length() == 0)) { //We still need at least blank image to be returned to keep from null pointer exception in caller...
            return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }

        BarCode bc = new BarCode();

        bc.barType = 13;
        bc.rotate = 0;

        // 300 / 2.54 = 118.1, truncated to 118 dots per cm.
        final int DPC = (int) (DPI / CM_PER_INCH); // dots per cm at the standard DPI

        bc.resolution = DPC;
        // Fixed 3 × 0.6 inch area: 900 × 180 dots at 300 DPI.
        bc.setSize((int) Math.ceil(3 * DPI), (int) Math.ceil(0.6 * DPI));
        bc.setTopMarginCM(0);
        // 0.03 cm = 0.3 mm per narrow bar, about 3.5 dots at 118 dots per cm.
        bc.setXDimensionCM(0.03);

        bc.backColor = Color.WHITE;
        bc.barColor = Color.BLACK;
        bc.setTextFontColor(Color.BLACK);

        Font b = bc.getFont();
        // Size 32 is in image dots, about 7.7pt at 300 DPI.
        bc.setFont(b.deriveFont((float) 32));
        bc.setShowText(true);

        bc.setDataToEncode(bcData);

        BufferedImage image = new BufferedImage(bc.getSize().width, bc.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics imgGraphics = image.createGraphics();
        bc.paint(imgGraphics);

        return image;
    }

    /**
     * This is an 'advanced' barcode making method Basically,
     * you tell us how many "mm" (for xDimension) you want for each bar length block. (why can a bar be x times a block? because some code have 2 blocks to make a longer bar)
     * You also indicate the bar height in mm.
     *
     * @param bcData Data to encode into barcode
     * @param height bar height in mm
     */
    @NotNull
    public static BufferedImage getAdvancedBarcodeImage(String bcData, double height) {
        // Defaults: 0.3 mm narrow bar width, with human-readable text shown.
        return getAdvancedBarcodeImage(bcData, height, 0.3, true);
    }

    /**
     * This is an 'advanced' barcode making method Basically,
     * you tell us how many "mm" (for xDimension) you want for each bar length block. (why can a bar be x times a block? because some code have 2 blocks to make a longer bar)
     * You also indicate the bar height in mm.
     *
     * @param bcData Data to encode into barcode
     * @param height bar height in mm
     * @param xDimension bar block width in mm
     */
    @NotNull
    public static BufferedImage getAdvancedBarcodeImage(@Nullable String bcData, double height, double xDimension, boolean showText) {
        if ((bcData == null) || (bcData.length() == 0)) { //We still need at least blank image to be returned to keep from null pointer exception in caller...
            return new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_INDEXED);
        }
        BarCode bc = new BarCode();
        // With auto sizing, the image size comes from the component rather than a fixed area as in
        // getBarcodeImage.
        bc.setAutoSize(true);

        bc.barType = 13;
        bc.rotate = 0;

        final int DPC = (int) (DPI / CM_PER_INCH); // dots per cm at the standard DPI

        bc.resolution = DPC;
        bc.setTopMarginCM(0);
        // Millimetre arguments are converted to the centimetres the setters take, e.g. 0.3 mm
        // becomes 0.03 cm.
        bc.setXDimensionCM(xDimension / 10);
        bc.setBarHeightCM(height / 10);

        bc.backColor = Color.WHITE;
        bc.barColor = Color.BLACK;
        bc.setTextFontColor(Color.BLACK);

        Font b = bc.getFont();
        bc.setFont(b.deriveFont((float) 32));
        bc.setShowText(showText);
        bc.setDataToEncode(bcData);


        BufferedImage image = new BufferedImage(bc.getPreferredSize().width, bc.getPreferredSize().height, BufferedImage.TYPE_BYTE_INDEXED);
        Graphics imgGraphics = image.createGraphics();
        bc.paint(imgGraphics);

        // The returned image is sized from getSize() read after the first paint, so that paint
        // must stay before this line.
        image = new BufferedImage(bc.getSize().width, bc.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
        imgGraphics = image.createGraphics();
        bc.paint(imgGraphics);

        return image;
    }

    /**
     * Returns the widest ink width among non-empty lines, truncated to int, or 0 when there are
     * none. Lines are measured as given with one font, without the \b bold handling.
     */
    public static int measureWidth(@NotNull String[] lines, Font font, @NotNull Graphics2D g2) {
        int mW = 0;

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if ((line == null) || (line.length() == 0)) {
                continue;
            }

            TextLayout tl = new TextLayout(line, font, g2.getFontRenderContext());
            mW = (int) Math.max(mW, tl.getBounds().getWidth());
        }
        return mW;
    }

    /**
     * Tests a series of fonts, returning first font that
     * fits in <code>width</code> required. If none fit, then returns
     * smallest. Note, we assume fonts fit the order passed by the caller.
     *
     * @param width              width space availble
     * @param fontsLargerToSmaller array of fonts in larger to smaller order
     * @param g2                 graphics2d for calculation
     *
     * @return best available font for the space, the last font if none fits, or null if no fonts are passed in
     */
    @Nullable
    public static Font fontToFit(String string, int width, @NotNull Font[] fontsLargerToSmaller, @NotNull Graphics2D g2) {
        // Returns null when the array is empty. Otherwise it returns the last font if none fits.
        Font font = null;
        for (int i = 0; i < fontsLargerToSmaller.length; i++) {
            font = fontsLargerToSmaller[i];
            int textWidth = measureWidth(new String[]{string}, font, g2);
            // A font fits only when the text is strictly narrower than width.
            if (textWidth < width) {
                break;
            }

        }
        return font;
    }

    /**
     * Ink height of the text bounds, or 0 for null or empty text. Pairs with drawTextWithHeight.
     */
    public static double textHeight(@Nullable String text, Font font, @NotNull Graphics2D g2) {
        if ((text == null) || "".equals(text)) {
            return 0;
        }
        TextLayout tl1 = new TextLayout(text, font, g2.getFontRenderContext());
        return tl1.getBounds().getHeight();
    }

    public static void drawTextWithHeight(@Nullable String text, Font font, @NotNull Graphics2D g2, int x, int y, int textHeight) {
        if ((text == null) || "".equals(text)) {
            return;
        }
        TextLayout tl1 = new TextLayout(text, font, g2.getFontRenderContext());
        // y is the top, and the baseline goes textHeight below it, e.g. the value from textHeight.
        tl1.draw(g2, x, y + textHeight);
    }
}
