/*
 * Plugs into JasperReports as both its image reader and its image encoder, and swaps small Code
 * 128 barcode images whose text carries an order key, box number and DPI for a freshly rendered
 * shipping label. readImage and encode both go through getImageForPlaceholder, which scans the
 * image with ZXing via decodeProxyImage, looks the order up in the shared order buffer, renders
 * the box label and rotates it to match the orientation ZXing reports for the barcode. Encoding
 * tries the swap only while the calling thread has PDF export mode on; otherwise, or when no label
 * results, the image is re-encoded as PNG. install registers the class through JasperReports
 * properties.
 */
package com.selsavio.cordage.printing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.UnformattedImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.util.JRAbstractImageEncoder;
import net.sf.jasperreports.engine.util.JRImageEncoder;
import net.sf.jasperreports.engine.util.JRImageReader;
import net.sf.jasperreports.engine.util.JRProperties;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class JasperImageRecoder extends JRAbstractImageEncoder implements JRImageEncoder, JRImageReader {

    Logger trace = Logger.getLogger("trace");

    /**
     * Per-thread flag, false by default, so turning it on for one export thread leaves work on
     * other threads unaffected.
     */
    protected static ThreadLocal<Boolean> pdfExportMode = new ThreadLocal<Boolean>() {
        @Override protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    /**
     * Callers set this on the exporting thread; nothing here resets it, so it stays in force for
     * that thread until set again.
     */
    public static void setPdfExportMode(boolean aFlag) {
        pdfExportMode.set(aFlag);
    }

    /**
     * Registers this class by canonical name under both the image reader and image encoder
     * properties, so JasperReports creates it for decoding and for encoding images.
     */
    public static void install() {
        JRProperties.setProperty("net.sf.jasperreports.image.reader", JasperImageRecoder.class.getCanonicalName());
        JRProperties.setProperty("net.sf.jasperreports.image.encoder", JasperImageRecoder.class.getCanonicalName());
    }

    /**
     * In PDF export mode a recognised proxy barcode is answered with the encoded label's bytes;
     * every other image falls through to PNG re-encoding.
     */
    public byte[] encode(BufferedImage bi, byte imageType) throws JRException {
        long t = System.currentTimeMillis();

        if (pdfExportMode.get()) {
            UnformattedImage replacementImage = getImageForPlaceholder(bi);

            if (replacementImage != null) {
                return replacementImage.getEncodedImage();
            }
        }

        // A pixel size of 1 means one bit per pixel and takes the compact monochrome PNG path; any
        // other depth goes through indexed PNG encoding.
        byte[] r = (bi.getColorModel().getPixelSize() == 1)? CoreImageUtil.encodeCompactMonochromePng(bi) : CoreImageUtil.encodeIndexedPng(bi);

        CoreUtil.multiTock(t, "Jasper re-encode " + bi.getWidth() + " x " + bi.getHeight() + " (" + imageType + ")");

        return r;
    }

    /**
     * Unlike encode, this always tries the placeholder swap whatever the PDF mode; without a label
     * the original bytes are wrapped unchanged.
     */
    public Image readImage(byte[] bytes) throws JRException {
        long t = System.currentTimeMillis();

        BufferedImage original = CoreImageUtil.getBufferedImage(bytes);
        UnformattedImage outputImage = null;

        outputImage = getImageForPlaceholder(original);

        if (outputImage == null) {
            outputImage = new UnformattedImage(bytes);
        }

        BufferedImage r = outputImage.getBufferedImage();

        CoreUtil.multiTock(t, "Jasper decode " + original.getWidth() + " x " + original.getHeight() + " to " + r.getWidth() + " x " + r.getHeight());

        return r;
    }

    /**
     * If this returns the resolved barcode value, it's a proxy for a Cordage
     * image.  The barcode value will courier instructions to honor.
     */
    @Nullable/* Returns null if it couldn't see a barcode or it couldn't decode
     it. */private Result decodeProxyImage(BufferedImage original) {
        // A proxy is rejected only when both sides exceed 300 px, so an 800 x 200 image is still
        // scanned because one side is small.
        if ((original.getWidth() > 300) && (original.getHeight() > 300)) {
            trace.info("Not barcode-like size: " + original.getWidth() + ", " + original.getHeight());

            return null;
        }

        // Limiting ZXing to CODE_128 with TRY_HARDER makes it search harder but for that one
        // format only.
        Vector<BarcodeFormat> barcodeFormats = new Vector<>();

        barcodeFormats.add(BarcodeFormat.CODE_128);

        Hashtable<DecodeHintType, Object> decodeHints = new Hashtable<DecodeHintType, Object>(3);

        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, barcodeFormats);
        decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        long t = System.currentTimeMillis();
        MultiFormatReader reader = new MultiFormatReader();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(original)));
        Result decoded;

        try {
            // NotFoundException means no Code 128 symbol was found; null lets callers keep the
            // original image.
            decoded = reader.decode(bitmap, decodeHints);
        } catch (NotFoundException e) {
            CoreUtil.multiTock(t, "detected no barcode");

            return null;
        }

        CoreUtil.multiTock(t, "Decoded a potential proxy barcode");

        return decoded;
    }

    /**
     * Returns the rendered label for a proxy barcode, or null when the image is no proxy, the box
     * no longer exists or the order data is incomplete.
     */
    private UnformattedImage getImageForPlaceholder(BufferedImage original) {
        long t = System.currentTimeMillis();
        Result decoded = decodeProxyImage(original);

        if (decoded == null) {
            return null;
        }

        // A proxy's text has four space-separated fields: a fixed marker, then the order key, box
        // number and DPI, all digits; for example "<marker> 5012 2 300" gives order 5012, box 2 at
        // 300 dpi.
        String[] parts = decoded.getText().split(" ");

        if ((parts.length == 4) && /* This is extremely likely to be one of our barcodes. */
                parts[0].equals("19702502134196098") && parts[1].matches("\\d+") && /* true ID */
                parts[2].matches("\\d+") && /* box number */
                parts[3].matches("\\d+") /* desired DPI */
        ) {
            // The digit checks rule out format errors, but a digit run too long for long or int
            // still throws NumberFormatException here.
            long trueId = new Long(parts[1]);
            int boxNo = new Integer(parts[2]);
            int printDpi = new Integer(parts[3]);
            Order o = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(trueId);

            try {
                /* Potentially dynamic recalculation of the shipment label. */
                OrderBox box = o.getBox(boxNo);

                if (box == null) {
                    trace.info(String.format("Box %d has been removed unexpectedly.", boxNo));

                    return null;
                }

                // The label is drawn at the DPI carried in the barcode, not at a fixed resolution.
                UnformattedImage r = CoreFormTableWriter.makeBufferedImageLabel(box, printDpi);

                CoreUtil.multiTock(t, "created label " + trueId + ":" + boxNo + " as " + r);

                java.util.Map<ResultMetadataType, Object> data = decoded.getResultMetadata();

                if (data == null || data.get(ResultMetadataType.ORIENTATION) == null) { // zxing 3 reports no orientation when unrotated
                    return r;
                }

                // ORIENTATION is in degrees clockwise, and the label is turned by the same amount
                // so it sits as the proxy did; 90 turns a W x H label into H x W.
                int degreesCWRotation = (Integer) data.get(ResultMetadataType.ORIENTATION);

                trace.info("Found proxy label rotated " + degreesCWRotation + " degrees");

                return new UnformattedImage(getCWRotatedImage(r.getBufferedImage(), degreesCWRotation));
            } catch (IncompleteDataException e) {
                trace.info("incomplete data", e);

                return null;
            }
        }

        return null;
    }

    /**
     * Returns an image reproduced rotated clockwise by the
     * specified degree offset.
     *
     * @param input   The image to be rotated
     * @param degrees The degree offset
     * @return the rotated image
     */
    public static BufferedImage getCWRotatedImage(BufferedImage input, int degrees) {
        // Only quarter turns are allowed; 45, for example, throws IllegalArgumentException.
        if (degrees % 90 != 0) throw new IllegalArgumentException("Image must be rotated in 90 degree increments");

        // Brings 450 down to 90; negative values stay negative, so -90 still swaps the sides and,
        // through the sign passed to rotate, turns counterclockwise.
        degrees %= 360;

        // A quarter turn swaps the sides: 90 or 270 on a 400 x 600 input gives a 600 x 400 output.
        final int outWidth = ((degrees % 180) == 0)? input.getWidth() : input.getHeight();
        final int outHeight = ((degrees % 180) == 0)? input.getHeight() : input.getWidth();

        // TYPE_BYTE_BINARY output reduces colour or grey input to one bit per pixel.
        BufferedImage out = new BufferedImage(
            outWidth, outHeight,
            BufferedImage.TYPE_BYTE_BINARY
        );
        
        Graphics2D g2 = out.createGraphics();

        // Filling white first keeps pixels the drawn image doesn't cover from staying black.
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, out.getWidth(), out.getHeight());

        // Applied to points in reverse order: move the input centre to the origin, rotate, then
        // move it to the output centre; for 400 x 600 at 90 degrees the centre (200, 300) ends up
        // at (300, 200) in the 600 x 400 output.
        AffineTransform tx = new AffineTransform();

        tx.translate(0.5 * outWidth, 0.5 * outHeight);
        tx.rotate((degrees / 90) * Math.PI / 2d);
        tx.translate(-0.5 * input.getWidth(), -0.5 * input.getHeight());

        g2.transform(tx);
        g2.drawImage(input, null, 0, 0);

        return out;
    }
}
