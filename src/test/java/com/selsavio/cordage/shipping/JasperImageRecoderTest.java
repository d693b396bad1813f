/*
 * With JasperImageRecoder installed once for the class, the ship label bytes of order 3's first
 * box are loaded through Jasper's own image loader. The test then checks that what comes back is
 * the full label: an image 1200 pixels wide whose barcode reads the order number 1003.
 */
package com.selsavio.cordage.shipping;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.printing.CoreFormTableWriter;
import com.selsavio.cordage.printing.JasperImageRecoder;

import java.awt.image.BufferedImage;

import net.sf.jasperreports.engine.util.JRImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * With JasperImageRecoder installed, Jasper's image loading turns a label placeholder back into the full label.
 */
public class JasperImageRecoderTest extends ProgramTest {
	@BeforeClass
	public static void install() {
		JasperImageRecoder.install(); // before Jasper's image loader first loads: it reads the setting once
	}

	@Test
	public void placeholderBecomesTheFullLabel() throws Exception {
		OrderBox box = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(3).getBox(0);
		// The label bytes are given to JRImageLoader, so any recoding happens inside Jasper's
		// loading path rather than in the test.
		BufferedImage label = (BufferedImage) JRImageLoader.loadImage(CoreFormTableWriter.getShipLabelBytes(box, 300, true));
		assertEquals(1200, label.getWidth());
		BinaryBitmap barcode = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(label)));
		// ZXing must find a readable barcode in the loaded image, and it must decode to 1003.
		assertEquals("1003", new MultiFormatReader().decode(barcode).getText());
	}
}
