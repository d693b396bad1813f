/*
 * Renders a 4 by 6 inch black-and-white label for one box of an order: a sender block, a recipient
 * block, a centered reference barcode, and a bottom section with ship type and up to two
 * references. makeLabel draws top to bottom, carrying the pen position in the Point that LabelUtil
 * draw calls return. getBarCodeId picks the barcode text from a stored preference. main builds a
 * sample order and writes the rendered label to label.png.
 */
package com.selsavio.cordage.noneship;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.util.LabelUtil;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NotNull;

/**
 * Class to handle the generation of form only labels.
 */
public class NoneLabel {
	/**
	 * Margins are raw pixel counts that stay fixed whatever the dpi, so at 203 dpi 18 pixels is
	 * about 0.09 inch.
	 */
	protected static final int MARGINL = 18;
	protected static final int MARGINR = 18;
	protected static final int MARGINT = 18;
	protected static final int MARGINB = 4;

	@NotNull
	public static BufferedImage makeLabel(
			@NotNull OrderBox box,
			int dpi) throws IncompleteDataException
	{
		Order order = box.getOrder();

		// Both addresses are checked before any drawing, so a missing one fails with
		// IncompleteDataException instead of producing a partly drawn image.
		if(order.getFromAddress() == null) throw new IncompleteDataException("No from address specified.");
		if(order.getShippingAddress() == null) throw new IncompleteDataException("No shipping address specified.");

		OrderAddress fromAddress = order.getFromAddress();
		OrderAddress toAddress = order.getShippingAddress();

		Point cur;
		Rectangle bounds;

		// setup the image
		int width = 4 * dpi;
		// Pixel sizes follow from dpi: at 203 dpi the image is 812 by 1218.
		int height = 6 * dpi;
		// One bit per pixel, so anything drawn comes out either black or white.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g2 = image.createGraphics();

		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, width, height);

		g2.setColor(Color.BLACK);

		// draw the header and from address
		String[] fromAddressInfo =
				LabelUtil.prepareAddress(fromAddress, new Country(DBString.of("United States")), false);
		// Both addresses are formatted against a United States country; the returned point's y
		// sets where the next block starts.
		cur = LabelUtil.drawMultiLine(fromAddressInfo, LabelUtil.FONT_9PT, g2, MARGINL, MARGINT);

		// The compound assignment truncates the double product: at 203 dpi, 0.5 * 203 = 101.5 adds
		// 101 pixels.
		cur.y += 0.5 * dpi;


		// draw the shipping address
		cur = LabelUtil.drawMultiLine(new String[] {"RECIPIENT:"}, LabelUtil.FONT_12PT_B, g2, MARGINL, cur.y);
		cur.y += 0.125 * dpi;

		// The recipient lines are indented half an inch past the left margin: 18 + 101 = 119
		// pixels at 203 dpi.
		int shipToIndent = (int) (MARGINL + 0.5 * dpi);
		String[] toAddressLines = LabelUtil.prepareAddress(
				toAddress, new Country(DBString.of("United States")), false);
		List<TextLayout> lineLayouts;
		lineLayouts = LabelUtil.layoutMultiLine(toAddressLines, LabelUtil.FONT_12PT, g2.getFontRenderContext());
		bounds = LabelUtil.getBounds(lineLayouts);
		// If the 12 pt layout is wider than the space from the indent to the image edge, the lines
		// are laid out once more at 10 pt; no smaller size is tried.
		if(bounds.width > width - shipToIndent) {
			lineLayouts = LabelUtil.layoutMultiLine(toAddressLines, LabelUtil.FONT_10PT, g2.getFontRenderContext());
			bounds = LabelUtil.getBounds(lineLayouts);
		}

		// Only x moves to the indent; y stays just below the RECIPIENT heading.
		cur.x = shipToIndent;
		LabelUtil.drawMultiLine(lineLayouts, g2, cur);

		// draw barcode for the reference number
		String refBarCode = getBarCodeId(box);

		BufferedImage barCodeImage = LabelUtil.getAdvancedBarcodeImage(refBarCode, 12.7);

		// The barcode is centered horizontally, and its bottom edge sits 2.25 inches above the
		// image bottom, which is a quarter inch above the rule drawn at two inches.
		g2.drawImage(
				barCodeImage,
				null,
				(width - barCodeImage.getWidth()) / 2,
				(int)((height - 2.25 * dpi) - barCodeImage.getHeight()));

		// draw the bottom half
		cur.y = height - 2 * dpi;

		// The rule is three pixels high and spans the width between the margins: 812 - 36 = 776
		// pixels at 203 dpi.
		g2.fillRect(MARGINL, cur.y, width - MARGINL - MARGINR, 3);

		cur.y += 0.125 * dpi;

		// An empty reference stays an empty string in the list passed to drawMultiLine; the entry
		// is not removed.
		String ref1 = "";
		String ref2 = "";
		if (!order.getReference(0).isEmpty()) {
			ref1 = "REF #1: " + order.getReference(0).toString();
		}
		if (!order.getReference(1).isEmpty()) {
			ref2 = "REF #2: " + order.getReference(1).toString();
		}
		cur = LabelUtil.drawMultiLine(
				new String[] {
						"TYPE: " + CoreOrderService.getEffectiveShipType(order).toString(),
						ref1,
						ref2}, LabelUtil.FONT_10PT, g2,
				MARGINL, cur.y                                                                                               );


		return image;
	}

	private static String getBarCodeId(@NotNull OrderBox box) {
		Order order = box.getOrder();

		// The barcode text stays "0" when the preference holds a value other than the three cases
		// handled below.
		String refBarCode = "0";
		// The cast requires the stored setting to be a ReferenceBarcodeContent value.
		Preferences.ReferenceBarcodeContent rc =
				(Preferences.ReferenceBarcodeContent) Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);
		switch (rc) {
			case PRIMARY_ID:
				refBarCode = order.getId();
				break;
			case ORDER_NUMBER:
				refBarCode = order.getOrderNumberEffective().toString();
				break;
			case TRACKING_NUMBER:
				refBarCode = box.getTrackingNumber().toString();
				break;
			default:
				break;
		}
		return refBarCode;
	}


	// writes a sample label to label.png
	public static void main(String args[]) throws Exception {
		// Builds an order with a sender, a recipient, one box and one item, renders it at 203 dpi,
		// and writes label.png to the working directory.
		Order o = new Order();
		o.setId("3001");

		OrderAddress sender = new OrderAddress(
				DBString.of("Sample Consulting, LLC"),
				DBString.of("Alex"),
				DBString.of("Sender"),
				DBString.of("100 Example Ave"),
				DBString.of(),
				DBString.of("Springfield"),
				DBString.of("CA"),
				DBString.of("90000"),
				DBString.of("United States"),
				DBString.of("555-0100"),
				DBString.of("sender@mail.example")
		);
		o.setFromAddress(sender);

		OrderAddress home = new OrderAddress(
				DBString.of("Example Shipping, LLC"),
				DBString.of("Jordan"),
				DBString.of("Receiver"),
				DBString.of("200 Sample St."),
				DBString.of("Apt #1"),
				DBString.of("Shelbyville"),
				DBString.of("CA"),
				DBString.of("90001"),
				DBString.of("United States"),
				DBString.of("555-0101"),
				DBString.of("receiver@mail.example")
		);
		o.setShippingAddress(home);
		o.setBillingAddress(home);

		OrderBox box = new OrderBox();
		o.addBox(box);

		OrderItem.createItemInBox(
				box,
				1,
				DBString.of("BALL"),
				DBString.of("BALL"),
				DBString.of("Danger ball"),
				DBMoney.of("50", "USD"),
				DBString.of("YES"),
				DBString.of("somewhere"),
				DBString.of()
		);

		System.out.println("writing image");
		BufferedImage label = NoneLabel.makeLabel(o.getBox(0), 203);
		FileOutputStream fos = new FileOutputStream(new File("label.png"));
		ImageIO.write(label, "png", fos);
		fos.close();
		System.out.println("done");
	}
}
