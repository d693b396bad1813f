/*
 * Builds the XML for a postage label request from an order and one of its boxes, and posts it to
 * the GetPostageLabelXML service. The constructor stores the order and box and derives an
 * EndiciaLabelRequestData from them and the account. generateQuery then emits, in order, the
 * header, mail class, weight, shape, service flags, optional insurance, partner ids, both
 * addresses, customs data, rubber stamps and the machinable flag. The finished text must parse as
 * XML.
 */
package com.selsavio.cordage.endicia.ws;

import com.selsavio.cordage.endicia.EndiciaLabelRequestData;
import com.selsavio.cordage.endicia.EndiciaMailpieceShape;
import com.selsavio.cordage.endicia.EndiciaOrder;
import com.selsavio.cordage.endicia.EndiciaOrderBox;
import com.selsavio.cordage.endicia.EndiciaRequest;
import com.selsavio.cordage.endicia.EndiciaShipModule;
import com.selsavio.cordage.endicia.EndiciaShipType;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.transactions.CustomerNumberTransactionNumberFactoryProvider;
import com.selsavio.cordage.transactions.NoTrackingNumberException;
import com.selsavio.cordage.usps.ContentType;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.cordage.xml.XMLUtility;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Connects to and receives responses from Endicia's <code>POST</code> web service for the label generation.
 */
public class EndiciaLabelRequest extends EndiciaRequest {

	private static Logger log = Logger.getLogger(EndiciaLabelRequest.class);

	/**
	 * Label options derived once in the constructor; they supply the header attributes, the
	 * integrated form type and whether items may go on an integrated form.
	 */
	private final EndiciaLabelRequestData data;

	private final Order targetOrder;
	private final OrderBox targetBox;
	private final boolean isTestMode;

	/**
	 * Creates a request based off of the passed inputs.
	 * @param o
	 * @param b
	 * @param account
	 */
	public EndiciaLabelRequest(Order o, OrderBox b, ShipperAccount account) {
		// The account's username and password become the AccountID and PassPhrase written by
		// generateQuery.
		super(account.getUsername(), account.getPassword(), account.isTestEnvironment());
		this.targetOrder = o;
		this.targetBox = b;
		this.isTestMode = account.isTestMode();

		data = new EndiciaLabelRequestData(o, b, account);
	}

	/**
	 * The url to direct the XML to.
	 */
	@Override
	public String getUrl() {
		return getLabelUrl() + "/GetPostageLabelXML";
	}

	@Override
	public String postWebString(String URL, String post) throws IOException {
		return super.postWebString(URL, "labelRequestXML=" + URLEncoder.encode(post, "UTF-8"));
	}

	@Override
	public String generateQuery() {
		// The constructor does not check for null, so a missing order or box is only caught here,
		// when the query is built.
		if (targetOrder == null || targetBox == null) {
			throw new IllegalStateException("No target has been specified.");
		}

		// The ACCT settings should already be loaded. 
		if (!EndiciaShipModule.instance().isConfigured()) {
			throw new IllegalStateException("No account settings have been provided.");
		}

		// Endicia views of the order and box, used for date advance, signature, weekend delivery,
		// address validation, return receipt, insurance, APO/FPO form and machinable settings.
		EndiciaOrder endiciaOrder = new EndiciaOrder(targetOrder);
		EndiciaOrderBox endiciaOrderBox = new EndiciaOrderBox(targetBox);

		StringBuilder query = new StringBuilder(500);

		// Opens the LabelRequest element with its attributes; it stays open until the closing tag
		// appended after the machinable flag.
		query.append(generateLabelRequestHeader());

		query.append(makeTag("RequesterID", getPartnerId()));
		query.append(makeTag("AccountID", accountNumber));
		query.append(makeTag("PassPhrase", passPhrase));

		query.append(makeTag("DateAdvance", Integer.toString(endiciaOrder.getDateAdvance())));
		
		ShipType shipType = CoreOrderService.getModulesShipType(targetOrder);
		// Unknown types are rejected before the cast to EndiciaShipType below; a ship type of
		// another class would fail that cast with a ClassCastException.
		if (shipType.isUnknown()) {
			throw new IllegalStateException("Invalid ship type.");
		}
		
		// Computed once so that the mail class and the shape tag are built from the same shape.
		EndiciaMailpieceShape mailpieceShape = getEffectiveEndiciaMailpieceShape(targetBox);
		
		query.append(generateMailClass((EndiciaShipType) shipType, mailpieceShape));

		String boxWeight = null;
		try {
			// The box weight in ounces with one decimal; an unset weight stops the request.
			boxWeight = CoreOrderBoxService.getEffectiveWeight(targetBox).toStringWithDecimals(DBWeight.Unit.OZ, 1);
		} catch (DBUnsetException e) {
			throw new IllegalStateException("Box has no weight specified.");
		}

		//items heavier than box such that it's obviously not the right item weight for the whole box
		Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(targetBox);

		BigDecimal value = CoreOrderBoxService.getEffectiveWeight(targetBox).toBigDecimal(DBWeight.Unit.OZ, 1, 0.0);
		BigDecimal itemsTotalWeight = getItemsTotalWeight(items);
		// A compareTo result of -1 means the box weight is strictly lower. For example, a 10.0 oz
		// box whose items total 12.5, with integrated forms allowed, is sent with WeightOz 12.5.
		// If the box weighed 12.5 oz or more, or there were no items, the box weight string would
		// be kept.
		if (value.compareTo(itemsTotalWeight) == -1 && !items.isEmpty() && data.isAllowedForIntegratedForm()) {
			boxWeight = String.valueOf(itemsTotalWeight);
		}

		query.append(makeTag("WeightOz", boxWeight));

		query.append(generateMailpieceShape(targetBox, mailpieceShape));

		// SignatureWaiver and ValidateAddress are the negations of the box's signature requirement
		// and the order's address-validation bypass.
		query.append(makeTag("SignatureWaiver", Boolean.toString(!endiciaOrderBox.isAnySignatureRequired())));
		query.append(makeTag("NoWeekendDelivery", Boolean.toString(endiciaOrderBox.isNoWeekendDelivery())));
		query.append(makeTag("Stealth", Boolean.toString(CoreOrderService.isEffectiveHiddenPostage(targetOrder))));
		query.append(makeTag("ValidateAddress", Boolean.toString(!endiciaOrder.isBypassAddressValidation())));
		query.append(generateServices(targetBox));

		// The mailer id is sent only when the electronic return receipt option is valid for this
		// box.
		if (endiciaOrderBox.isElectronicReturnReceiptOptionValid()) {
			query.append(makeTag("BpodClientDunsNumber", endiciaOrderBox.getUSPSMailerId()));
		}

		if (CoreOrderService.isInternational(targetOrder)) {
			query.append(makeTag("Value", CoreOrderBoxService.getEffectiveDeclaredValue(targetBox).getAmountString()));
		}

		// A top-level Description is sent only for international mail whose contents are not
		// itemised on an integrated form, meaning either there are no international items or the
		// data does not allow an integrated form.
		if (CoreOrderService.isInternational(targetOrder) &&
			(CoreOrderBoxService.getEffectiveInternationalItems(targetBox).size() == 0 || !data.isAllowedForIntegratedForm())) {
			query.append(makeTag("Description", CoreOrderBoxService.getEffectiveGeneralDescription(targetBox), 48));
		}

		if (endiciaOrderBox.isEndiciaInsurance()) {
			// Insurance needs a set value in USD; a missing value or another currency stops the
			// request with IllegalStateException.
			DBMoney insuredValue = CoreOrderBoxService.getEffectiveInsuredValue(targetBox);

			if (!insuredValue.isSet()) {

				throw new IllegalStateException("No insured value for an insured shipment.");
			}

			if (!insuredValue.getCurrency().equals("USD")) {
				throw new IllegalStateException("Insured value should be specified in USD. Other currencies not supported currently.");
			}

			query.append(makeTag("InsuredValue", insuredValue.getAmountString()));
		}

		// The key handler's customer id, as a decimal string, goes into PartnerCustomerID with a
		// length argument of 25.
		query.append(makeTag("PartnerCustomerID", DBString.of(Integer.toString(KeyHandlerProvider.getInstance().getKeyHandler().getCustomerId())), 25));

		try {
			// A new number is requested on each generateQuery call; failing to get one stops the
			// request.
			query.append(makeTag("PartnerTransactionID",
				DBString.of(Long.toString(CustomerNumberTransactionNumberFactoryProvider.getInstance().
					getCustomerNumberTransactionNumberFactory().getUniqueTrackingNumber())), 25));
		} catch (NoTrackingNumberException e) {
			throw new IllegalStateException("Unable to generate transaction number.");
		}


		//// Order address
		query.append(generateAddress(targetOrder, targetOrder.getShippingAddress(), false));

		//// Order selsavio FromAddress
		query.append(generateAddress(targetOrder, targetOrder.getEffectiveFromAddress(), true));

		// Customs data is written for international orders and for any order with an APO/FPO form
		// type.
		if (endiciaOrder.getEffectiveApoFpoFormType() != null || CoreOrderService.isInternational(targetOrder)) {
			query.append(generateCustomsInfo(targetBox, (EndiciaShipType) shipType, data.getIntegratedFormType()));
			// Certification uses the order's own from address, not the effective one used for the
			// From tags, and needs its company to be set; that company becomes the signer.
			if (targetOrder.getFromAddress() != null &&
				targetOrder.getFromAddress().getCompany() != null && targetOrder.getFromAddress().getCompany().isSet()) {
				query.append(makeTag("CustomsCertify", "true"));
				query.append(makeTag("CustomsSigner", targetOrder.getFromAddress().getCompany(), 47).toString());
			}
		}

		DBString ref1 = CoreOrderService.getEffectiveReference1(targetOrder);
		if (ref1.isNotEmpty()) {
			query.append(makeTag("RubberStamp1", ref1.getString(), 50));
		}

		DBString ref2 = CoreOrderService.getEffectiveReference2(targetOrder);
		if (ref2.isNotEmpty()) {
			query.append(makeTag("RubberStamp2", ref2.getString(), 50));
		}

		// Called with the builder itself, after all other tags and before the closing tag.
		addMachinableIfFalse(endiciaOrderBox, query);

		query.append("</LabelRequest>");

		String finalQuery = query.toString();
		// Checking the assembled text catches structural errors from any of the helpers above
		// before anything is posted.
		if (!XMLUtility.isValidXml(finalQuery)) {
			// the query holds the pass phrase, so it is not logged
			log.error("Generated incorrect XML.");
			throw new AssertionError("Code generated malformed XML.");
		}

		return query.toString();
	}

	/**
	 * Each non-null option becomes an attribute followed by a space, and the Test attribute always
	 * comes last. For example, with only LabelType set to A and a test string of B, the header
	 * reads <LabelRequest LabelType="A"  Test="B"> with two spaces, which XML allows.
	 */
	private String generateLabelRequestHeader() {
		StringBuilder query = new StringBuilder();

		query.append("<LabelRequest ");

		appendNotNull(query, "LabelType", data.getLabelType());
		appendNotNull(query, "LabelSubtype", data.getLabelSubType());
		appendNotNull(query, "LabelSize", data.getLabelSize());
		appendNotNull(query, "ImageRotation", data.getImageRotation());
		appendNotNull(query, "ImageFormat", data.getImageFormat());
		appendNotNull(query, "ImageResolution", data.getImageResolution());

		// IntegratedFormType is an attribute only when the box has international items;
		// generateCustomsInfo also writes it as a tag whenever the type is non-null.
		if (CoreOrderBoxService.getEffectiveInternationalItems(targetBox).size() > 0) {
			appendNotNull(query, "IntegratedFormType", data.getIntegratedFormType());
		}

		query.append(" Test=\"").append(data.isTestModeString()).append("\">\n");

		return query.toString();
	}

	/**
	 * Values are inserted as given; this method does no quoting or escaping.
	 */
	private void appendNotNull(StringBuilder query, String key, @Nullable String value) {
		if (value != null) {
			query.append(key + "=\"" + value + "\" ");
		}
	}

	@Override
	protected String generateMailClass(EndiciaShipType shipType, EndiciaMailpieceShape packageType) {
		StringBuilder query = new StringBuilder(super.generateMailClass(shipType, packageType));
		// Consolidator no-postage ship types add tags asking for a consolidator label without
		// postage, after the base mail class tags.
		if (shipType.isConsolidatorNoPostageType()) {
			query.append(makeTag("PrintConsolidatorLabel", Boolean.toString(true)));
			query.append(makeTag("IncludePostage", Boolean.toString(false)));
		}

		return query.toString();
	}

	/**
	 * Builds an optional IntegratedFormType tag, then a CustomsInfo element with contents type,
	 * optional invoice number and one CustomsItem per international item.
	 */
	private static String generateCustomsInfo(OrderBox targetBox, EndiciaShipType shipType, @Nullable String integratedFormType) {
		StringBuilder query = new StringBuilder();

		Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(targetBox);

		if (integratedFormType != null) {
			query.append(makeTag("IntegratedFormType", integratedFormType));
		}

		query.append("<CustomsInfo>\n");

		// An unset content type reads as "N/A". A description with no matching ContentType becomes
		// OTHER, and the raw text is then sent as ContentsExplanation.
		String contentTypeString = targetBox.getOrder().getContentType().toString("N/A");
		ContentType contentType = ContentType.getByDescription(contentTypeString);
		if (contentType == null) { // maybe a hand-typed extension?
			contentType = ContentType.OTHER;
		}

		query.append(makeTag("ContentsType", contentType.toXMLValue()));
		if (ContentType.OTHER == contentType) {
			query.append(makeTag("ContentsExplanation", contentTypeString));
		}
		String invoiceNumber = targetBox.getOrder().getInvoiceNumber().toString();
		if (!invoiceNumber.isEmpty()) {
			// An empty invoice number omits the tag; otherwise the tag gets a length argument of
			// 15.
			query.append(makeTag("InvoiceNumber", invoiceNumber, 15));
		}

		query.append("<CustomsItems>\n");

		// With no items, a single item is built from the box: its general description, quantity 1,
		// the box weight, the declared value and the country of the effective from address.
		if (items.isEmpty()) { // just make it up
			query.append("<CustomsItem>\n");
			query.append(makeTag("Description", CoreOrderBoxService.getEffectiveGeneralDescription(targetBox), 48));
			query.append(makeTag("Quantity", "1"));
			query.append(makeTag("Weight", getWeightString(CoreOrderBoxService.getEffectiveWeight(targetBox))));
			query.append(makeTag("Value", CoreOrderBoxService.getEffectiveDeclaredValue(targetBox).getAmount().toString()));
			query.append(makeTag("CountryOfOrigin", OrderAddressService.getCountry(targetBox.getOrder().getEffectiveFromAddress()).getIsoIdentifier()));
			query.append("</CustomsItem>\n");
		} else {
			for (OrderItem item : items) {
				query.append("<CustomsItem>\n");
				query.append(makeTag("Description", item.getEffectiveDescription(), 48));
				query.append(makeTag("Quantity", item.getQuantity().toString()));
				query.append(makeTag("Weight", getWeightString(item.getTotalEffectiveWeight())));
				query.append(makeTag("Value", item.getTotalEffectiveUnitPrice().getAmount().toString()));
				// Each real item also carries its commodity code as HSTariffNumber and its own
				// country of origin.
				query.append(makeTag("HSTariffNumber", CoreOrderItemService.getEffectiveCommodityCode(item).toString()));
				query.append(makeTag("CountryOfOrigin", CoreOrderBoxService.getEffectiveCountryOfOriginCodeForItem(targetBox, item)));
				query.append("</CustomsItem>\n");
			}
		}

		query.append("</CustomsItems>\n");
		query.append("</CustomsInfo>\n");
		return query.toString();
	}

	/**
	 * Sender and recipient share the same tags with a From or To prefix, except that the sender's
	 * street lines use Return, for example ReturnAddress1 rather than FromAddress1.
	 */
	private static String generateAddress(Order targetOrder, OrderAddress address, boolean isFromAddress) {
		StringBuilder query = new StringBuilder();

		String prefix = isFromAddress ? "From" : "To";
		query.append(makeTag(prefix + "Name", address.getName(), 47));
		query.append(makeTag(prefix + "Company", address.getCompany(), 47));
		query.append(makeTag((isFromAddress ? "Return" : "To") + "Address1", address.getAddress1(), 47));
		query.append(makeTag((isFromAddress ? "Return" : "To") + "Address2", address.getAddressApt(), 47));
		query.append(makeTag(prefix + "City", address.getCity(), 50));
		query.append(makeTag(prefix + "State", OrderAddressService.getStateAbbreviated(address), 25));
		
		// With a US carrier the postal code is split into ZIP5 and ZIP4; otherwise the whole
		// postal code is sent with a length argument of 15.
		if (CoreOrderService.hasUSCarrier(targetOrder)) {
			query.append(makeTag(prefix + "PostalCode", address.getZip5(), 5));
			query.append(makeTag(prefix + "ZIP4", address.getZip4(), 5));
		} else {
			query.append(makeTag(prefix + "PostalCode", address.getZip(), 15));
		}
		query.append(makeTag(prefix + "Country", OrderAddressService.getCountry(address).getEnglish(), 50));
		// CountryCode is written only for a known country; the English country name is always
		// written.
		if (OrderAddressService.getCountry(address).isKnown()) {
			query.append(makeTag(prefix + "CountryCode", OrderAddressService.getCountry(address).getIsoIdentifier()));
		}

		query.append(makeTag(prefix + "Email", address.getEmail(), 150));
		query.append(makeTag(prefix + "Phone", address.getPhoneUsFormat(), 50));
		return query.toString();
	}

	/**
	 * Ounces with one decimal, used for customs item weights.
	 */
	private static String getWeightString(DBWeight weight) {
		return weight.toStringWithDecimals(DBWeight.Unit.OZ, 1, 0.0);
	}

}
