/*
 * Converts a base64-encoded UPS GIF label into a base64-encoded monochrome PNG. The bytes are
 * decoded, read as an image, cropped to 1199 by 799 pixels and turned 90 degrees clockwise onto an
 * 800 by 1200 page. The result is then PNG-encoded and base64-encoded again. Read failures become
 * BadResponseException, and each stage passes its start time and a label to CoreUtil.multiTock.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

public class UPSLabelProcessor {

	@NotNull public static String processLabel(@NotNull DBString label64) throws BadResponseException {
		byte[] gifLabel = Base64.base64Decode(label64.toString());

		// Open as a GIF
		long t2 = System.currentTimeMillis();
		BufferedImage im;
		try {
			// ImageIO returns null when no installed reader recognizes the bytes, and the check
			// below reports that the same way as an unreadable GIF.
			im = ImageIO.read(new ByteArrayInputStream(gifLabel));
		} catch( NoSuchElementException e) {
			throw new BadResponseException("Unable to read GIF.");
		} catch( IOException e) {
			throw new BadResponseException("Broken byte array stream.");
		}
		if (im == null) {
			throw new BadResponseException("Unable to read GIF.");
		}
		CoreUtil.multiTock(t2, "Decode GIF");

		// Crop to top label and rotate
		t2 = System.currentTimeMillis();
		BufferedImage out = cropAndRotate(im);
		CoreUtil.multiTock(t2, "Rotate image");

		// PNG encode
		t2 = System.currentTimeMillis();
		byte[] labelPNG = CoreImageUtil.encodeCompactMonochromePng(out);
		CoreUtil.multiTock(t2, "PNG encode");

		// Base 64 encode
		t2 = System.currentTimeMillis();
		String processedLabel = Base64.base64Encode(labelPNG);
		CoreUtil.multiTock(t2, "Base 64 Encode");

		return processedLabel;
	}

	@NotNull private static BufferedImage cropAndRotate(@NotNull BufferedImage in) {
		if (in == null) throw new AssertionError("Null image passed to cutLabel.");

		final int SWIDTH = 1200;
		final int SHEIGHT = 800;
		final int DWIDTH = 800;
		final int DHEIGHT = 1200;

		// Takes columns 1 to 1199 and rows 0 to 798, so the source must be at least 1200 by 799
		// pixels or getSubimage throws.
		BufferedImage cropped = in.getSubimage(1, 0, 1199, 799);
		// A new TYPE_BYTE_BINARY image starts out black, which is why it is filled white before
		// drawing.
		BufferedImage out = new BufferedImage(DWIDTH, DHEIGHT, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g2 = out.createGraphics();

		// set white background
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, out.getWidth(), out.getHeight());

		// Rotation code: rotates 90 degrees clockwise
		AffineTransform tx = new AffineTransform();
		// Rotating and then translating sends a source point (x, y) to (800 - y, x). The crop's
		// top-left corner lands on the output's right edge, and its 1199-pixel width runs down the
		// 1200-pixel height.
		tx.rotate(Math.PI / 2);
		tx.translate(0, -DWIDTH); // Undo the rotation shift
		g2.transform(tx);
		g2.drawImage(cropped, null, 0, 0);
		return out;
	}

}
