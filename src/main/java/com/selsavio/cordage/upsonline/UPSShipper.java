/*
 * Ships one order through the UPS ship service and records the results on the order and its boxes.
 * ship stores the order, resolves the active UPS account and builds a ShipService; all three are
 * kept in fields that the later steps read. Each shipment is a confirm request followed by an
 * accept request. The accept response is then parsed for cost, international forms, per-box
 * tracking numbers and labels, and any control log receipt. A Mail Innovations order with several
 * visible boxes is sent as one shipment per box, and the whole order is voided if any box fails.
 * Failures are reported to the message console, and most of them turn into a false return value
 * instead of an exception.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.orders.DeliveryConfirmationType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.Accounts;
import com.selsavio.cordage.upsonline.ws.ship.ShipService;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreLinkHandlerBase;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.InternetConnectionException;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.xml.MissingRootException;
import com.selsavio.cordage.xml.XMLResponseDocument;
import com.selsavio.cordage.xml.XMLResponseSubDocument;
import com.selsavio.orders.CoreOrderService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;

/**
 * Each call to ship overwrites order, upsAccount and shipService. One instance therefore handles
 * one shipment at a time. warningsAlreadyShown is not cleared between calls.
 */
public class UPSShipper {
	private static Logger log = Logger.getLogger(UPSShipper.class);
	private static final Logger trace = Logger.getLogger("trace");
	/**
	 * When this path is present, getShipmentCost prefers it over shipmentChargesTotalPath. Both
	 * paths are relative to the ShipmentAcceptResponse root.
	 */
	private final static String negotiatedRatesTotalPath = "ShipmentResults/NegotiatedRates/NetSummaryCharges/GrandTotal";
	private final static String shipmentChargesTotalPath = "ShipmentResults/ShipmentCharges/TotalCharges";
	private UPSAccount upsAccount;
	private Order order;
	private ShipService shipService;

	public static final DeliveryConfirmationType dcAllowedList[] = { DeliveryConfirmationType.DISABLED, DeliveryConfirmationType.NO_SIGNATURE_REQUIRED, DeliveryConfirmationType.SIGNATURE_REQUIRED, DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED };

	public boolean ship(final @NotNull Order order) {
		this.order = order;
		// The account must be resolved before the ShipService is built, because it is passed to
		// that constructor.
		upsAccount = getUpsAccountOrThrow();
		shipService = new ShipService(upsAccount.isUseCIE(), order, upsAccount);
		if (separateRequestPerBoxNeeded()) {
			return shipBoxesAsSeparateOrders();
		}
		else {
			return shipOrder(null);
		}
	}

	private @NotNull
	UPSAccount getUpsAccountOrThrow() {
		final ShippingModule shippingModule = CoreOrderService.getShippingModule(order);
		final Account account = shippingModule.getActiveAccount();
		// The no-account case is detected by identity with the Accounts.NO_ACCOUNT sentinel and
		// raised as an IllegalStateException to the caller.
		if (account == Accounts.NO_ACCOUNT) {
			throw new IllegalStateException(String.format("No UPS OnLine account found. Configure one on the <a href=\"http://readyshipper/%s/accounts\">Shipper Accounts page</a>.", shippingModule.getDebugName()));
		}
		else {
			// If the active account is not a UPSAccount, this cast throws ClassCastException.
			return (UPSAccount) account;
		}
	}

	private boolean separateRequestPerBoxNeeded() {
		// Because of the short-circuit, a UPSOrder is built only when there is more than one
		// visible box.
		return order.getVisibleBoxesCount() > 1 && new UPSOrder(order).isMailInnovations();
	}

	private boolean shipBoxesAsSeparateOrders() {
		try {
			for (final OrderBox box : order.getVisibleBoxes()) {
				// Stops at the first box that fails. Boxes shipped before it are undone by voiding
				// the whole order, not box by box.
				if (!shipOrder(box)) {
					new UPSOrder(order).voidQuietly();
					return false;
				}
			}
			return true;
		}
		catch (final RuntimeException e) {
			// A runtime exception also voids the order before it is rethrown. Errors such as
			// AssertionError are not caught here.
			new UPSOrder(order).voidQuietly();
			throw e;
		}
	}

	/**
	 * A null box ships the whole order in one request; a non-null box ships only that box. The
	 * method returns true only when confirm, accept and parsing all succeed.
	 */
	private boolean shipOrder(final @Nullable OrderBox box) {
		final XMLResponseDocument confirmResponse = getConfirmResponseOrHandleError(box);
		if (confirmResponse == null) {
			return false;
		}
		final XMLResponseDocument acceptResponse = getAcceptResponseOrHandleError(confirmResponse, box);
		if (acceptResponse == null) {
			return false;
		}
		try {
			parseShipmentResponse(acceptResponse, box);
			return true;
		}
		catch (final BadResponseException e) {
			showAndLogError(e, "There was an unexpected error while shipping an order: " + e.getMessage());
			return false;
		}
	}

	private @Nullable
	XMLResponseDocument getConfirmResponseOrHandleError(final @Nullable OrderBox box) {
		XMLResponseDocument confirmResponse = null;
		try {
			confirmResponse = shipService.confirm(box);
			// A box suffix keeps per-box dumps apart. Box 2 gives "ShipmentConfirmResponse-2.xml",
			// and a null box gives "ShipmentConfirmResponse.xml".
			final String fileName = String.format("ShipmentConfirmResponse%s.xml", box != null ? "-" + box.getBoxNumber() : "");
			CoreUtil.dump(fileName, confirmResponse);
		}
		catch (final SAXException e) {
			showAndLogError(e, "There was an unexpected error while shipping an order: " + e);
		}
		catch (final IOException e) {
			showAndLogError(e, new InternetConnectionException("UPS", e).toString());
		}
		catch (final IllegalStateException e) {
			showAndLogError(e, "<font color='blue'><b>Order " + order.getId() + "</b> lacks critical data for shipping:</font><br><br> " + e.getMessage());
		}
		// Each caught exception has already been reported, and it leaves confirmResponse null.
		if (confirmResponse == null) {
			return null;
		}
		// Warnings are shown and skipped. The first non-warning error is reported, with a message
		// chosen by matching substrings of its text, and it makes the method return null.
		for (final UPSError e : UPSError.fromErrorsNode(confirmResponse.getSubList("ShipmentConfirmResponse/Response/Error"))) {
			trace.info("UPS Message: " + e.toStringWithSeverity());
			if (e.isWarning()) {
				showWarning("UPS sent a warning regarding " + order + ": " + e);
				if (e.toString() != null && e.toString().contains("not qualified to receive negotiated rates")) {
					// Marks the account as not authenticated after UPS rejects negotiated rates.
					// Confirm still proceeds.
					shipService.getAccount().setAuthenticated(false);
					showWarning("Your account is not enabled for negotiated rates. You can re-enable it in account settings.");
				}
				continue;
			}
			else if (e.toStringWithSeverity().contains("Address Validation Error on ShipTo")) {
				showAndLogError(e, String.format("The <a href='%s'>shipping address</a> of " + order + " did not pass UPS address validation.", CoreLinkHandlerBase.getInspectLink(order, "/name:Ship To")));
			}
			else if (e.toStringWithSeverity().contains("Missing or invalid shipper address") || e.toStringWithSeverity().contains("Address Validation Error on Shipper address") || e.toStringWithSeverity().contains("Address Validation Error on ShipFrom address")) {
				showAndLogError(e, String.format("The %s of " + order + " did not pass UPS address validation.", CoreLinkHandlerBase.getEffectiveFromAddressLink(order)));
			}
			else {
				// The error is wrapped in an Exception so that the Exception overload is used,
				// which logs a stack trace.
				showAndLogError(new Exception(e.toStringWithSeverity()), "There was an unexpected error while shipping " + order + ": " + e.toString());
			}
			return null;
		}
		return confirmResponse;
	}

	/**
	 * Holds full message texts. Because each text includes the order, the same warning still
	 * appears once for each distinct order.
	 */
	final Set<String> warningsAlreadyShown = new HashSet<>();

	private void showWarning(final @NotNull String message) {
		// don't show duplicate messages
		if (warningsAlreadyShown.contains(message)) {
			return;
		}
		MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "UPS Warning", message);
		warningsAlreadyShown.add(message);
	}

	/**
	 * The UPSError is logged as the message only, with no throwable. The Exception overload below
	 * also logs the stack trace.
	 */
	private void showAndLogError(final @NotNull UPSError e, final @NotNull String message) {
		log.error(e);
		MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "UPS Error", message);
	}

	private void showAndLogError(final @NotNull Exception e, final @NotNull String message) {
		log.error(e, e);
		MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Shipping Warnings", "UPS Error", message);
	}

	private @Nullable
	XMLResponseDocument getAcceptResponseOrHandleError(final @NotNull XMLResponseDocument confirmResponse, final @Nullable OrderBox box) {
		XMLResponseDocument acceptResponse = null;
		try {
			acceptResponse = shipService.accept(confirmResponse, box);
			
			final String fileName = String.format("ShipmentAcceptResponse%s.xml", box != null ? "-" + box.getBoxNumber() : "");
			CoreUtil.dump(fileName, acceptResponse);
			
		}
		catch (final SAXException e) {
			showAndLogError(e, "There was an unexpected error while shipping an order: " + e);
		}
		catch (final IOException e) {
			showAndLogError(e, new InternetConnectionException("UPS", e).toString());
		}
		catch (final IllegalStateException e) {
			showAndLogError(e, "<font color='blue'><b>Order " + order.getId() + "</b> has a critical error:</font><br><br> " + e.getMessage());
		}

		if (acceptResponse == null) {
			return null;
		}
		// Unlike confirm, warnings here get no special handling. The first error still aborts with
		// null.
		for (final UPSError e : UPSError.fromErrorsNode(acceptResponse.getSubList("ShipmentAcceptResponse/Response/Error"))) {
			trace.info("UPS Message: " + e.toStringWithSeverity());
			if (e.isWarning()) {
				showWarning("UPS sent a warning regarding " + order + ": " + e);
			}
			else {
				showAndLogError(e, "There was an unexpected error while shipping " + order + ": " + e);
				
				return null;
			}
		}
		return acceptResponse;
	}

	/**
	 * setRoot must succeed first, because every later path is relative to ShipmentAcceptResponse.
	 * A missing root becomes a BadResponseException, which shipOrder reports. The form assertions
	 * throw AssertionError instead, and that passes out of shipOrder uncaught.
	 */
	public void parseShipmentResponse(final @NotNull XMLResponseDocument rd, final @Nullable OrderBox box) throws BadResponseException {
		try {
			rd.setRoot("ShipmentAcceptResponse");
		}
		catch (final MissingRootException e) {
			throw new BadResponseException("Unknown shipment information returned by UPS.");
		}
		final DBMoney shipCost = getShipmentCost(rd);
		// When isNonZero is false, for example when neither total path exists, the order keeps its
		// previous actual ship cost.
		if (shipCost.isNonZero()) {
			order.setActualShipCost(shipCost);
		}
		if (rd.getSubList("ShipmentResults/Form").length > 0) {
			assertKnownFormCode(rd);
			assertPdfFormImageFormat(rd);
			final DBString base64EncodedPDF = rd.getOne("ShipmentResults/Form/Image/GraphicImage");
			// The decoded PDF is stored per box when a box is given, or for the whole order when
			// box is null.
			new UPSOrder(order).setInternationalFormsPDFFileData(Base64.base64Decode(base64EncodedPDF.toString()), box);
		}
		final XMLResponseSubDocument[] packages = rd.getSubList("ShipmentResults/PackageResults");

		if (box != null) {
			// A per-box shipment uses only the first PackageResults entry.
			parsePackage(packages[0], box);
		}
		else {
			for (int i = 0; i < packages.length; i++) {
				// Package results are matched to order boxes by index, so the response order must
				// match the order's box order.
				parsePackage(packages[i], order.getBox(i));
			}
		}
		if (rd.getOne("ShipmentResults/ControlLogReceipt/ImageFormat/Code").isSet()) {
			assertHtmlControlLogReceiptFormat(rd);
			final DBString controlLogReceipt = rd.getOne("ShipmentResults/ControlLogReceipt/GraphicImage");
			order.setCustom(UPSOnlineShipModule.HIGH_VALUE_REPORT, controlLogReceipt.toString());
			final ArrayList<OrderBox> boxes = new ArrayList<OrderBox>();
			boxes.addAll(Arrays.asList(order.getBoxes()));
			OrderBox invisibleBox = new OrderBox();
			invisibleBox.setInvisible(true);
			// Each invisible box is numbered by the list size at the time it is added. With three
			// existing boxes, the new boxes get numbers 3 and 4.
			invisibleBox.setBoxNumber(boxes.size());
			boxes.add(invisibleBox);
			invisibleBox = new OrderBox();
			invisibleBox.setInvisible(true);
			invisibleBox.setBoxNumber(boxes.size());
			boxes.add(invisibleBox);
			order.setBoxes(boxes.toArray(new OrderBox[boxes.size()]));
		}
	}

	private @NotNull
	DBMoney getShipmentCost(final @NotNull XMLResponseDocument rd) {
		// Use negotiated rates if they exist.
		final String totalPath = rd.existsOne(negotiatedRatesTotalPath) ? negotiatedRatesTotalPath : shipmentChargesTotalPath;
		// Returns DBMoney.of() when the chosen total is absent. The currency code and monetary
		// value come from child elements of the same total.
		if (!rd.existsOne(totalPath)) {
			return DBMoney.of();
		}
		final DBString currency = rd.getOne(totalPath + "/CurrencyCode");
		final DBString shipCost = rd.getOne(totalPath + "/MonetaryValue");
		return DBMoney.of(shipCost.toString(), currency.toString());
	}

	private void assertKnownFormCode(final @NotNull XMLResponseDocument shipmentAcceptResponse) {
		final DBString code = shipmentAcceptResponse.getOne("ShipmentResults/Form/Code");
		final DBString description = shipmentAcceptResponse.getOne("ShipmentResults/Form/Description");
		// The form code must be exactly "01". Any other value, including an empty one, throws.
		if (!code.toString().equals("01")) {
			throw new AssertionError("UPS respond with unexpected way of providing International Forms: " + description.toString("<no description>") + " (code: " + code.toString("<empty value>") + ")." + "This is possibly due to update of UPS web-service. You should update ReadyShipper to most recent version");
		}
	}

	private void assertPdfFormImageFormat(final @NotNull XMLResponseDocument shipmentAcceptResponse) {
		final DBString imageFormatCode = shipmentAcceptResponse.getOne("ShipmentResults/Form/Image/ImageFormat/Code");
		final DBString imageFormatDescription = shipmentAcceptResponse.getOne("ShipmentResults/Form/Image/ImageFormat/Description");
		// This check is case-sensitive, unlike the HTML and GIF checks, which ignore case.
		if (!imageFormatCode.toString().equals("PDF")) {
			throw new AssertionError("UPS returned International Forms in unexpected format: " + imageFormatDescription.toString("<no description>") + " (" + imageFormatCode.toString("<no code>") + ")." + "This is possibly due to update of UPS web-service. You should update ReadyShipper to most recent version");
		}
	}

	private void assertHtmlControlLogReceiptFormat(final @NotNull XMLResponseDocument shipmentAcceptResponse) throws BadResponseException {
		final DBString controlLogReceiptFormat = shipmentAcceptResponse.getOne("ShipmentResults/ControlLogReceipt/ImageFormat/Code");
		if (!controlLogReceiptFormat.toString().equalsIgnoreCase("HTML")) {
			throw new BadResponseException("Receieved control log receipt in unknown format: " + controlLogReceiptFormat.toString());
		}
	}

	private void parsePackage(final @NotNull XMLResponseSubDocument packageResults, final @NotNull OrderBox box) throws BadResponseException {
		parseTrackingNumber(packageResults, box);
		final DBString labelFormat = packageResults.getOne("LabelImage/LabelImageFormat/Code");
		// The tracking number is already set on the box before the label format is checked, so a
		// bad format leaves the box with its tracking number but no label.
		if (!labelFormat.toString().equalsIgnoreCase("GIF")) {
			throw new BadResponseException("Receieved label in unknown format.");
		}
		// Times how long label processing takes and reports it through CoreUtil.multiTock.
		final long t = System.currentTimeMillis();
		final DBString label64 = packageResults.getOne("LabelImage/GraphicImage");
		box.setCustom(UPSOnlineShipModule.UPS_LABEL, UPSLabelProcessor.processLabel(label64));
		CoreUtil.multiTock(t, "Cut and reencoded UPS label");
	}

	private void parseTrackingNumber(final @NotNull XMLResponseSubDocument packageResults, final @NotNull OrderBox box) throws BadResponseException {
		// The ship type is read from the box's own order and cast to UPSShipType, so a non-UPS
		// ship type throws ClassCastException.
		final UPSShipType shipType = (UPSShipType) CoreOrderService.getModulesShipType(box.getOrder());
		DBString trackingNumber;
		// Mail Innovations shipments use the USPS PIC number as tracking number when present
		if (shipType.isMailInnovations() && packageResults.existsOne("USPSPICNumber")) {
			trackingNumber = packageResults.getOne("USPSPICNumber");
		}
		else {
			trackingNumber = packageResults.getOne("TrackingNumber");
		}
		trace.info("Tracking number: " + trackingNumber);
		// An empty tracking number becomes a BadResponseException, which shipOrder reports before
		// returning false.
		if (trackingNumber.isEmpty()) {
			throw new BadResponseException("Received no tracking number from UPS.");
		}
		box.setTrackingNumber(trackingNumber);
	}
}
