/*
 * Builds the XML body of a shipment confirm request for an Order, either for all of its boxes or
 * for the one box set through setBox. Callers first call setTarget, which also wraps the order in
 * a UPSOrder. They may then call setBox and setNegotiatedRates, and finally generateQuery.
 * generateQuery validates the shipping address and appends the access request, label settings,
 * parties, payment, service, shipment options, international or CN22 forms, packages and SurePost
 * or Mail Innovations details in a fixed order. International shipments also post warnings to the
 * message console and can throw if form settings are still unset. The finished XML is written out
 * through CoreUtil.dump and returned, and the class also supplies the live and test endpoint URLs.
 */
package com.selsavio.cordage.upsonline.ws.ship;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.data.FieldDescriptions;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxShipOptions;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.shipping.ISOCountry;
import com.selsavio.cordage.upsonline.UPSAccount;
import com.selsavio.cordage.upsonline.UPSNotification;
import com.selsavio.cordage.upsonline.UPSOnlineShipModule;
import com.selsavio.cordage.upsonline.UPSOnlineShipModuleRules;
import com.selsavio.cordage.upsonline.UPSOrder;
import com.selsavio.cordage.upsonline.UPSOrderBox;
import com.selsavio.cordage.upsonline.UPSPackageType;
import com.selsavio.cordage.upsonline.UPSShipType;
import com.selsavio.cordage.upsonline.USPSEndorsementService;
import com.selsavio.cordage.upsonline.ws.BaseXmlUpsRequest;
import com.selsavio.cordage.upsonline.ws.Product;
import com.selsavio.cordage.upsonline.ws.rates.WeightUnit;
import com.selsavio.cordage.util.CoreLinkHandlerBase;
import com.selsavio.cordage.util.CoreMessageConsole;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressService;
import com.selsavio.orders.OrderFieldDescriptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the state for one request; the order, its UPSOrder wrapper, the negotiated-rates flag and
 * the optional box are all read by generateQuery and its helpers, so the setters must run before
 * it.
 */
public class UPSConfirmRequest extends BaseXmlUpsRequest {
	@NotNull
	public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
	private Order order;
	/**
	 * Always replaced together with order by setTarget, so both describe the same order.
	 */
	private UPSOrder upsOrder;
	/**
	 * When true, generateQuery appends a RateInformation element with NegotiatedRatesIndicator
	 * after the packages.
	 */
	private boolean negotiatedRates;
	@Nullable
	private OrderBox box;

	/**
	 * Must be called before generateQuery, since every helper reads order and upsOrder.
	 */
	public void setTarget(Order order) {
		this.order = order;
		this.upsOrder = new UPSOrder(order);
	}

	@Override
	public String generateQuery() {
		// Account number and shipper address both come from the module singleton; the address
		// becomes ShipFrom, while Shipper is built from the order's from address.
		UPSOnlineShipModule shipModule = UPSOnlineShipModule.instance();
		String accountNbr = shipModule.getAccountNumber();
		OrderAddress upsAccountAddress = UPSOnlineShipModule.instance()
				.getShipperAddress();

		// Fails before any XML is built when the module has no shipper address.
		if (upsAccountAddress == null) {
			throw new IllegalStateException("UPS account misconfiguration.");
		}

		OrderAddress sa = this.order.getShippingAddress();

		// Checks every child field of the shipping-address description against the order; any
		// invalid field aborts with inspector links for each one, so the user can correct them all
		// in one pass.
		FieldDescriptions invalidFields = new FieldDescriptions(
				OrderFieldDescriptions.shippingAddressFieldDescription
						.getChildren()).selectInvalid(this.order);

		if (invalidFields.toArray().length > 0) {
			throw new IllegalStateException(
					"Missing/invalid shipping address field(s): "
							+ invalidFields.inspectorHtmlLinksCommaSeparated(
									this.order, sa));
		}

		StringBuffer xml = new StringBuffer();

		// A CN22 form type changes three things: the 4x6 label stock is dropped, a CN22 block is
		// emitted when the full international forms are not, and Mail Innovations may add
		// MILabelCN22Indicator.
		boolean hasCn22Form = upsOrder.getCN22FormType() != null;

		// The access request from the base class goes ahead of this document's own XML
		// declaration, so the two are sent back to back in one body.
		xml.append(generateAccessRequest());
		xml.append("<?xml version=\"1.0\"?>\n");
		xml.append("<ShipmentConfirmRequest xml:lang=\"en-US\">\n");
		xml.append("  <Request>\n");
		xml.append("    <TransactionReference>\n");
		xml.append("      <CustomerContext>ShipConfirm</CustomerContext>\n");
		xml.append("      <XpciVersion>1.0001</XpciVersion>\n");
		xml.append("    </TransactionReference>\n");
		xml.append("    <RequestAction>ShipConfirm</RequestAction>\n");
		xml.append("    <RequestOption>nonvalidate</RequestOption>\n");
		xml.append("  </Request>\n");

		xml.append("  <LabelSpecification>\n");
		xml.append("    <LabelPrintMethod>\n");
		xml.append("      <Code>GIF</Code>\n");
		xml.append("    </LabelPrintMethod>\n");
		xml.append("    <HTTPUserAgent>Mozilla/5.0</HTTPUserAgent>\n");

		// Label stock size is only specified when no CN22 form is printed.
		if (!hasCn22Form) {
			xml.append("    <LabelStockSize>\n");
			xml.append("      <Height>4</Height>\n");
			xml.append("      <Width>6</Width>\n");
			xml.append("    </LabelStockSize>\n");
		}
		xml.append("    <LabelImageFormat>\n");
		xml.append("      <Code>GIF</Code>\n");
		xml.append("    </LabelImageFormat>\n");
		xml.append("  </LabelSpecification>\n");
		xml.append("  <Shipment>\n");
		// Description comes from the selected box, or from box 0 when none is selected.
		addDescriptionFromFirstOrCurrentBox(xml);
		// DocumentsOnly needs both the order flag to be true and an international order.
		if (this.order.getDocumentsOnly().isTrue()
				&& CoreOrderService.isInternational(this.order)) {
			// only available for International
			xml.append("    <DocumentsOnly/>\n");
		}
		xml.append("    <Shipper>\n");

		// An empty tax id is passed, so Shipper never carries TaxIdentificationNumber.
		this.shippersData(accountNbr, DBString.of(), xml);
		xml.append("    </Shipper>\n");
		xml.append("    <ShipTo>\n");
		this.addressContents(sa, xml);
		xml.append("    </ShipTo>\n");
		xml.append("    <ShipFrom>\n");
		// ShipFrom carries the module's shipper address plus the order's ShipFrom tax id; ShipTo
		// above uses the overload that passes no tax id.
		this.addressContents(upsAccountAddress, xml,
				this.upsOrder.getShipFromTaxID());
		xml.append("    </ShipFrom>\n");

		// SoldTo, built from the effective billing address, is only sent for international orders.
		if (CoreOrderService.isInternational(this.order)) {
			xml.append("    <SoldTo>\n");
			this.addressContents(this.order.getEffectiveBillingAddress(), xml);
			xml.append("    </SoldTo>\n");
		}

		xml.append("    <PaymentInformation>\n");
		// Third-party billing sends the configured account and postal code; otherwise the
		// shipper's own account is billed as prepaid.
		if (UPSOnlineShipModule.instance().isThirdPartyBilling()) {
			xml.append("      <BillThirdParty>\n");
			xml.append("        <BillThirdPartyShipper>\n");
			xml.append("          <AccountNumber>"
					+ UPSOnlineShipModule.instance().getThirdPartyAccountNum()
					+ "</AccountNumber>\n");
			xml.append("          <ThirdParty>\n");
			xml.append("          \t<Address>\n");
			xml.append("          \t\t<PostalCode>"
					+ UPSOnlineShipModule.instance().getThirdPartyZipCode()
					+ "</PostalCode>\n");
			// CountryCode is emitted only when the configured third-party code exactly equals one
			// of ISOCountry's known countries, and the loop stops at the first match; with no
			// match, the Address carries a postal code only.
			for (String thirdPartyCountry : ISOCountry.getKnownCountries()) {
				if (UPSOnlineShipModule.instance().getThirdPartyCountryCode()
						.equals(thirdPartyCountry)) {
					xml.append("          \t\t<CountryCode>"
							+ ISOCountry
									.guess(thirdPartyCountry)
									.getIsoIdentifier() + "</CountryCode>\n");
					break;
				}
			}
			xml.append("          \t</Address>\n");
			xml.append("          </ThirdParty>\n");
			xml.append("        </BillThirdPartyShipper>\n");
			xml.append("      </BillThirdParty>\n");
		} else {
			xml.append("      <Prepaid>\n");
			xml.append("        <BillShipper>\n");
			xml.append("          <AccountNumber>" + accountNbr
					+ "</AccountNumber>\n");
			xml.append("        </BillShipper>\n");
			xml.append("      </Prepaid>\n");
		}
		xml.append("    </PaymentInformation>\n");

		// An unknown ship type aborts; any other type is cast to UPSShipType, and a type of
		// another class would fail the cast with ClassCastException.
		ShipType shipType = CoreOrderService.getModulesShipType(this.order);
		if (shipType.isUnknown()) {
			throw new IllegalStateException("Unsupported ship type: "
					+ shipType.getName());
		}

		UPSShipType upsShipType = (UPSShipType) shipType;

		// Shipment-level references are used only when the order has no US or Puerto Rico carrier;
		// addPackageXml covers the opposite case per package. Mail Innovations gets references in
		// neither place.
		if (!CoreOrderService.hasUSorPuertoRicoCarrier(this.order)
				&& !upsShipType.isMailInnovations()) {
			xml.append(this.getReferenceNumberSection(
					this.order.getReference(0), this.order.getReference(1)));
		}

		xml.append("    <Service>\n");
		String code = upsShipType.getCode();

		DBWeight orderWeight = CoreOrderService.getEffectiveWeight(order);
		// Uses the whole order's effective weight even when one box is selected. For example, 0.5
		// lbs on UPS_SUREPOST sets the flag, which swaps the service code, switches package
		// weights to ounces and adds a SubClassification.
		boolean surePostBelowOneLBS = orderWeight
				.compareTo(DBWeight.of("1 lbs")) < 0
				&& shipType == UPSShipType.UPS_SUREPOST;

		if (surePostBelowOneLBS) {
			code = UPSShipType.UPS_SUREPOST_BELOW_1LBS.getCode();
		}
		xml.append("      <Code>" + code + "</Code>\n");
		xml.append("    </Service>\n");

		// InvoiceLineTotal is placed between Service and ShipmentServiceOptions.
		invoiceLineTotal(xml);

		xml.append("    <ShipmentServiceOptions>\n");
		// An unset Saturday-delivery flag counts as false.
		if (this.order.getSaturdayDelivery().booleanValue(false)) {
			xml.append("       <SaturdayDelivery />\n");
		}
		// On Call Air
		if (this.upsOrder.isOnCallAir().booleanValue(false)) {
			xml.append("       <OnCallAir>\n");
			xml.append("       "
					+ makeTag(
							"PickupDetails",
							makeTag("PickupDate",
									this.upsOrder.getPickupDateAsString(""))
									+ makeTag("EarliestTimeReady",
											this.upsOrder
													.getPickupEarliestTime()
													.toHHMMString(""))
									+ makeTag("LatestTimeReady",
											this.upsOrder
													.getPickupLatestTime()
													.toHHMMString(""))
									+ makeTag("SuiteRoomID",
											this.upsOrder.getPickupSuiteOrRoom()
													.toString(""))
									+ makeTag("FloorID", this.upsOrder
											.getPickupFloor().toString(""))
									+ makeTag("Location", this.upsOrder
											.getPickupLocation().toString(""))
									+ makeTag(
											"ContactInfo",
											makeTag("Name", this.upsOrder
													.getPickupContactName()
													.toString(""))
													+ makeTag(
															"PhoneNumber",
															this.upsOrder
																	.getPickupContactPhone()
																	.digitsOnly()
																	.toString(""))))
					+ "");
			xml.append("       </OnCallAir>\n");
		}

		if (this.upsOrder.hasNotifications()) {
			// One Notification per UPSNotification, with one EMailAddress element per address in
			// it.
			for (UPSNotification n : this.upsOrder.getNotifications()) {
				xml.append("    <Notification>\n");
				xml.append("        " + makeTag("NotificationCode", n.notificationType.code) + "\n");
				xml.append("        <EMailMessage>\n");
				for (String email : n.emailAddresses) {
					xml.append("            " + makeTag("EMailAddress", email) + "\n");
				}
				xml.append("        </EMailMessage>\n");
				xml.append("    </Notification>\n");
			}
		}

		// International orders other than Mail Innovations get the full international forms, which
		// may throw; everything else gets the CN22 block only when a CN22 form type is set. So an
		// international Mail Innovations order can carry CN22 data but never the other forms.
		if (!upsShipType.isMailInnovations()
				&& CoreOrderService.isInternational(this.order)) {
			this.internationalForms(xml);
		} else if (hasCn22Form) {
			this.cn22Form(xml);
		}
		xml.append("    </ShipmentServiceOptions>\n");

		// Either only the selected box or every box index of the order, all using the same
		// SurePost and Mail Innovations flags.
		if (box != null) {
			addPackageXml(xml, box, surePostBelowOneLBS,
					upsShipType.isMailInnovations());
		} else {
			for (int i = 0; i < order.getBoxes().length; i++) {
				addPackageXml(xml, order.getBox(i),
						surePostBelowOneLBS, upsShipType.isMailInnovations());
			}
		}

		if (this.negotiatedRates) {
			xml.append("    <RateInformation><NegotiatedRatesIndicator/></RateInformation>");
		}

		// SurePost always sends the effective endorsement; the sub-classification is only added
		// below one pound, IR when the order has an irregular box and MA otherwise.
		if (upsShipType.isUPSSurePost()) {
			xml.append("<SurePostShipment>");
			USPSEndorsementService endorsement = this.upsOrder
					.getEffectiveUSPSEndorsementService(shipModule);
			xml.append("<USPSEndorsement>");
			xml.append(endorsement.getOrdinalCode());
			xml.append("</USPSEndorsement>");
			if (surePostBelowOneLBS) {
				xml.append("<SubClassification>");
				xml.append(this.upsOrder.hasIrregularBox() ? "IR" : "MA");
				xml.append("</SubClassification>");
			}
			xml.append("</SurePostShipment>");
		} else if (upsShipType.isMailInnovations()) {
			// FIXME should not be available for MI?
			USPSEndorsementService endorsement;
			// The endorsement rule is applied to the single box being shipped, and can force
			// NO_SERVICE instead of the order's effective endorsement.
			if (UPSOnlineShipModuleRules.MailInnovationsEndorsementRule
					.mustSendNoServiceInstead(getTheOnlyBoxBeingShipped())) {
				endorsement = USPSEndorsementService.NO_SERVICE;
			} else {
				endorsement = this.upsOrder
						.getEffectiveUSPSEndorsementService(shipModule);
			}

			xml.append(makeTag("USPSEndorsement", "" + endorsement.getOrdinalCode()));

			// returns cost center assigned to this account number:
			UPSAccount account = shipModule.getActiveUPSAccount();
			// Cost center comes from the active account for this order.
			String costCenter = account.getCostCenterForOrder(order);

			xml.append(makeTag("CostCenter", costCenter));
			xml.append(makeTag("PackageID", this.upsOrder.getPackageId()));

			// Non-machinable status is judged from the same single box; IR is sent only in that
			// case.
			UPSOrderBox theBoxBeingShipped = new UPSOrderBox(
					getTheOnlyBoxBeingShipped());
			if (theBoxBeingShipped.isNonMachinable()) {
				xml.append(makeTag("SubClassification", "IR"));
			}

			// specific for Mail Innovations:
			String mailClassification = this.upsOrder
					.getUspsMailClassification();
			// A non-blank classification description is mapped to its code through the Order table
			// before being sent.
			if (StringUtils.isNotBlank(mailClassification)) {
				xml.append(makeTag("IrregularIndicator",
						Order.USPS_MAIL_CLASSIFICATION_DESCRIPTION_TO_CODE
								.get(mailClassification)));
			}

			Collection<OrderItem> orderItems = getOrderOrBoxItems();
			int itemsCount = orderItems.size();
			// Only sent with a CN22 form and an item count of 1 or more than 3; 0, 2 or 3 items
			// send no indicator.
			if (hasCn22Form && (itemsCount == 1 || itemsCount > 3)) {
				xml.append(makeTag("MILabelCN22Indicator", "1"));
			}
		}

		xml.append("  </Shipment>\n");
		xml.append("</ShipmentConfirmRequest>\n");

		String datetime = new SimpleDateFormat("yyyyMMdd-HHmmss")
				.format(new Date());
		// File name gets a box-number suffix only for a selected box, e.g. box 2 gives
		// "ShipmentConfirmRequest-2.xml", and none otherwise.
		String fileName = String.format("ShipmentConfirmRequest%s.xml",
				box != null ? "-" + box.getBoxNumber() : "");
		CoreUtil.dump(fileName, xml);
		return xml.toString();
	}

	/**
	 * Returns the international items of the selected box, or of the whole order, so that the CN22
	 * block and the Mail Innovations indicator count the same items.
	 */
	@NotNull
	private Collection<OrderItem> getOrderOrBoxItems() {
		Collection<OrderItem> orderItems;
		if (box != null) {
			orderItems = CoreOrderBoxService.getEffectiveInternationalItems(box);
		} else {
			orderItems = CoreOrderService.getEffectiveInternationalItems(this.order);
		}
		return orderItems;
	}

	/**
	 * Builds the Shipper contents from the order's from address; Name falls back from company to
	 * person name, and the third makeTag argument carries each field's length limit. Unlike
	 * addressContents, the state is not upper-cased and no ResidentialAddress is written.
	 */
	private void shippersData(String accountNbr, DBString taxId,
			StringBuffer xml) {
		OrderAddress fa = this.order.getFromAddress();

		xml.append("      "
				+ makeTag("Name",
						fa.getCompany().isNotEmpty() ? fa.getCompany() : fa
								.getName(), 35));
		xml.append("      " + makeTag("AttentionName", fa.getName(), 35));
		xml.append("      <ShipperNumber>" + accountNbr + "</ShipperNumber>\n");

		// Both current callers pass an empty tax id, so this branch only matters for future
		// callers.
		if (taxId.isNotEmpty()) {
			xml.append("      " + makeTag("TaxIdentificationNumber", taxId, 15));
		}

		xml.append("      " + makeTag("PhoneNumber", fa.getPhone().digitsOnly(), 15));

		if (fa.getEmail().isSet()) {
			xml.append("      " + makeTag("EMailAddress", fa.getEmail(), 50));
		}

		xml.append("      <Address>\n");
		xml.append("        " + makeTag("AddressLine1", fa.getAddress1(), 35));
		xml.append("        " + makeTag("AddressLine2", fa.getAddressApt(), 35));
		xml.append("        " + makeTag("City", fa.getCity(), 30));

		// The country is only used for the two-letter ISO identifier.
		Country country = OrderAddressService.getCountry(fa);
		xml.append("        " + makeTag("StateProvinceCode", OrderAddressService
				.getStateAbbreviated(fa), 5));
		xml.append("        " + makeTag("PostalCode", fa.getZip(), 10));
		xml.append("        " + makeTag("CountryCode", DBString.of(country.getIsoIdentifier()), 2));
		xml.append("      </Address>\n");
	}

	/**
	 * Writes InvoiceLineTotal only for US-to-Puerto Rico or US-to-Canada carriers, only when at
	 * least one package is not a UPS letter, and only when the commercial invoice or NAFTA flag is
	 * true.
	 */
	private void invoiceLineTotal(StringBuffer xml) {

		if ((CoreOrderService.hasUStoPuertoRicoCarrier(this.order) || CoreOrderService
				.hasUStoCanadaCarrier(this.order))
				&& !this.upsOrder.areAllPackagesUPSLetter()) {
			if (this.order.isApplyCommercialInvoiceForm().isTrue()
					|| this.order.isApplyNaftaForm().isTrue()) {
				DBMoney invoiceLineTotal = CoreOrderService
						.getCalculatedDeclaredValue(this.order);

				// A required invoice total with no declared value aborts the request.
				if (!invoiceLineTotal.isSet()) {
					throw new IllegalStateException("Missing Declared value.");
				}

				xml.append("       <InvoiceLineTotal>\n");
				xml.append("           "
						+ makeTag("CurrencyCode", invoiceLineTotal.getCurrency()));

				// The amount is written with no decimal places.
				xml.append("           "
						+ makeTag("MonetaryValue", invoiceLineTotal.getAmount()
								.toStringWithDecimals(0)));
				xml.append("       </InvoiceLineTotal>\n");

			}
		}
	}

	/**
	 * Convenience overload for parties that carry no tax id.
	 */
	private void addressContents(OrderAddress sa, StringBuffer xml) {
		this.addressContents(sa, xml, DBString.of());
	}

	/**
	 * Writes a party's contact and address elements with length limits on each field. Used for
	 * ShipTo, ShipFrom, SoldTo, the NAFTA producer and the SED ultimate consignee.
	 */
	private void addressContents(OrderAddress sa, StringBuffer xml,
			DBString taxId) {
		DBString company = sa.getCompany();
		DBString attention = sa.getName();

		// With no company, the person name fills both CompanyName and AttentionName, so
		// CompanyName is present whenever either value is.
		if (company.isEmpty()) {
			company = attention;
		}

		if (company.isNotEmpty()) {
			xml.append("      " + makeTag("CompanyName", company, 35));
		}

		if (attention.isNotEmpty()) {
			xml.append("      "
					+ makeTag("AttentionName", attention, 35));
		}

		if (taxId.isNotEmpty()) {
			xml.append("      " + makeTag("TaxIdentificationNumber", taxId, 15));
		}

		xml.append("      " + makeTag("PhoneNumber", sa.getPhone().digitsOnly(), 15));

		if (sa.getEmail().isSet()) {
			xml.append("      " + makeTag("EMailAddress", sa.getEmail(), 50));
		}

		xml.append("      <Address>\n");
		xml.append("        " + makeTag("AddressLine1", sa.getAddress1(), 35));
		xml.append("        " + makeTag("AddressLine2", sa.getAddressApt(), 35));
		xml.append("        " + makeTag("City", sa.getCity(), 30));

		Country country = OrderAddressService.getCountry(sa);

		DBString state = OrderAddressService.getStateAbbreviated(sa);

		// Only two-letter states are upper-cased, e.g. "ny" becomes "NY"; longer names pass
		// through unchanged.
		if (state.length() == 2) {
			state = state.toUpperCase();
		}

		xml.append("        " + makeTag("StateProvinceCode", state, 5));
		xml.append("        " + makeTag("PostalCode", sa.getZip(), 10));
		xml.append("        " + makeTag("CountryCode", DBString.of(country.getIsoIdentifier()), 2));

		// ResidentialAddress
		if (OrderAddressService.getEffectiveResidential(sa).booleanValue(false)) {
			xml.append("        " + "<ResidentialAddress/>\n");
		}

		xml.append("      </Address>\n");
	}

	/**
	 * Writes the CN22 international forms block: validated product entries first, then CN22Form
	 * with its type and contents. Up to three items give one CN22Content each; more than three are
	 * merged into a single content entry, and zero items give none.
	 */
	private void cn22Form(StringBuffer xml) {
		xml.append("<InternationalForms>");
		xml.append("<FormType>09</FormType>");
		xml.append("<FormGroupIdName>Cn22 Form</FormGroupIdName>");

		Collection<OrderItem> orderItems = getOrderOrBoxItems();
		// Every product is validated before its XML is added, so an invalid product aborts the
		// request.
		for (Product product : Product.orderItemsToProducts(orderItems)) {
			product.validate();
			xml.append(product.toXml("        "));
		}

		xml.append("<CN22Form>");
		xml.append("<LabelSize>6</LabelSize>");
		xml.append("<PrintsPerPage>1</PrintsPerPage>");
		xml.append("<LabelPrintType>pdf</LabelPrintType>");
		xml.append("<CN22Type>");
		// The type number is the enum ordinal plus one, so the first CN22FormType constant sends
		// 1; reordering the enum changes the codes sent.
		xml.append(upsOrder.getCN22FormType().ordinal() + 1);
		xml.append("</CN22Type>");

		// Only OTHER carries a free-text description, XML-escaped, with unset text sent as empty.
		if (upsOrder.getCN22FormType() == UPSOrder.CN22FormType.OTHER) {
			xml.append("<CN22OtherDescription>");
			xml.append(StringEscapeUtils.escapeXml(upsOrder.getCN22FormOtherContentDescription().toString("")));
			xml.append("</CN22OtherDescription>");
		}

		int qty = 0;
		String description = "";
		DBWeight weight = DBWeight.of(0.0, DBWeight.Unit.LBS);
		DBMoney price = DBMoney.of(Double.valueOf(0.0), "USD");
		int itemsCount = orderItems.size();

		for (OrderItem orderItem : orderItems) {
			String itemDescription = orderItem.getEffectiveDescription().toString("");

			// For three items or fewer, each item keeps its own origin country and commodity code.
			if (itemsCount <= 3) {
				cn22FormContent(orderItem.getQuantity().intValue(),
						itemDescription, orderItem.getTotalEffectiveWeight(),
						orderItem.getTotalEffectiveUnitPrice(),
						CoreOrderItemService.getEffectiveOriginCountryCode(orderItem)
								.toString(null),
						CoreOrderItemService
								.getEffectiveCommodityCode(orderItem)
								.toString(null), xml);
			} else {
				// Aggregation for more than three items: for example, quantities 1, 2, 1 and 3
				// become one entry of 7, with descriptions joined by ", ", weights summed and unit
				// prices summed.
				qty += orderItem.getQuantity().intValue();
				if (description.length() > 0
						&& orderItem.getEffectiveDescription().toString("")
								.length() > 0) {
					description = String.format("%s, %s", description,
							itemDescription);
				} else {
					description = itemDescription;
				}
				// An item with no weight is left out of the weight total instead of failing the
				// request.
				try {
					weight = weight.add(orderItem.getTotalEffectiveWeight());
				} catch (DBUnsetException e) {
					// nothing to do
				}
				price = price.add(orderItem.getTotalEffectiveUnitPrice());
			}
		}

		if (itemsCount > 3) {
			// The merged entry carries no origin country or tariff number.
			cn22FormContent(qty, description, weight, price, null, null, xml);
		}

		xml.append("</CN22Form>");
		xml.append("</InternationalForms>");
	}

	/**
	 * Writes one CN22Content element: quantity, description, weight in pounds, value and optional
	 * origin and tariff number.
	 */
	private void cn22FormContent(int qty, String description,
			DBWeight weight, DBMoney price, String originCountry, String commodyCode,
			StringBuffer xml) {
		xml.append("<CN22Content>");
		xml.append("<CN22ContentQuantity>");
		xml.append(qty);
		xml.append("</CN22ContentQuantity>");
		xml.append("<CN22ContentDescription>");

		// Descriptions are cut to 105 characters before escaping, so the escaped text can be
		// longer than that.
		if (description.length() > 105) {
			description = description.substring(0, 105);
		}
		xml.append(StringEscapeUtils.escapeXml(description));
		xml.append("</CN22ContentDescription>");
		xml.append("<CN22ContentWeight>");
		xml.append("<UnitOfMeasurement>");
		xml.append("<Code>");
		xml.append("LBS");
		xml.append("</Code>");
		xml.append("<Description>");
		xml.append("pounds");
		xml.append("</Description>");
		xml.append("</UnitOfMeasurement>");
		xml.append("<Weight>");
		// Weight is always converted to pounds with two decimals, matching the LBS unit code
		// above.
		xml.append(weight.toStringWithDecimals(DBWeight.Unit.LBS, 2, "0.00"));
		xml.append("</Weight>");
		xml.append("</CN22ContentWeight>");

		xml.append("<CN22ContentTotalValue>");
		xml.append(price.getAmount().toStringWithDecimals(2));
		xml.append("</CN22ContentTotalValue>");
		xml.append("<CN22ContentCurrencyCode>");
		xml.append("USD"); // TODO should be taken from order
		xml.append("</CN22ContentCurrencyCode>");

		// Callers pass null for both origin and tariff to omit them, as the merged entry does.
		if (originCountry != null) {
			xml.append("<CN22ContentCountryOfOrigin>");
			xml.append(StringEscapeUtils.escapeXml(originCountry));
			xml.append("</CN22ContentCountryOfOrigin>");
		}

		if (commodyCode != null) {
			xml.append("<CN22ContentTariffNumber>");
			xml.append(StringEscapeUtils.escapeXml(commodyCode));
			xml.append("</CN22ContentTariffNumber>");
		}

		xml.append("</CN22Content>");
	}

	/**
	 * Posts console warnings for each international form that may apply and throws if any of the
	 * four form flags is still unset. Otherwise, when at least one form is applied, writes the
	 * InternationalForms block with form types, contacts, products, SED details and export data.
	 */
	private void internationalForms(StringBuffer xml) {
		String naftaLink = this.internationalFormLink("NAFTA Certificate of Origin");
		String uscoLink = this.internationalFormLink("US Certificate of Origin");
		String commercialInvoiceLink = this.internationalFormLink("Commercial Invoice");
		String sedLink = this.internationalFormLink("Shipper's Export Declaration");

		CoreMessageConsole messageConsole = MessageConsoleProvider.getInstance()
				.getMessageConsole();

		// The disclaimer is posted every time this runs, before any check.
		messageConsole
				.addMessage(
						"Shipping Warnings",
						"UPS Warning",
						"NOTE: UPS provides international shipping forms and this application for the convenience of its valued "
								+ "customers. However, use of these forms and this application is at your own risk, and the forms and information generated by or "
								+ "referred to in this application may change or be updated without notice. The selection of the appropriate forms and the proper "
								+ "completion of all necessary documentation is the responsibility of the shipper. Suggestion of forms by this application does not "
								+ "constitute legal advice to the shipper or any other person. Additional documentation not provided by this application may be required "
								+ "to clear your international package through Customs. In no event will UPS be liable to any person or entity for any direct, indirect, "
								+ "consequential, incidental or other damages under any theory of law for any errors in the information, forms, or features of this "
								+ "application, even if you have advised UPS of the possibility of such damages. UPS EXPRESSLY DISCLAIMS ALL WARRANTIES INCLUDING WITHOUT "
								+ "LIMITATION THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE. Your use of this application and website constitute "
								+ "your agreement to these terms and conditions");

		ArrayList<String> formsWhichAreNotSet = new ArrayList<String>();

		// The warning depends on the flag not being true, but only an unset flag blocks the
		// request, so an explicit false silences the block and keeps the warning.
		if (!upsOrder.isApplyUsCoForm().isTrue() && upsOrder.isUSCoFormSuggested()) {
			messageConsole
					.addMessage(
							"Shipping Warnings",
							"UPS Warning",
							uscoLink
									+ " may be required since the origin of the shipment is "
									+ OrderAddressService.getCountry(order.getEffectiveFromAddress())
									+ " and the shipment contains "
									+ upsOrder.getCommercialValueDescription()
									+ ". For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
		}

		if (!upsOrder.isApplyUsCoForm().isSet()) {
			formsWhichAreNotSet.add(uscoLink);
		}

		if (!this.order.isApplyCommercialInvoiceForm().isTrue()
				&& upsOrder.hasCommercialValue()) {
			messageConsole.addMessage("Shipping Warnings", "UPS Warning",
					commercialInvoiceLink
							+ " may be required because the shipment contains "
							+ upsOrder.getCommercialValueDescription()
							+ ". For further information visit " +
							"<a href= \"http://www.ups.com\">"
							+ "http://www.ups.com</a>,");
		}

		if (!this.order.isApplyCommercialInvoiceForm().isSet()) {
			formsWhichAreNotSet.add(commercialInvoiceLink);
		}

		// NAFTA checks run only when the flag is not true. A US or Canada origin to Mexico is
		// compared against 1000 USD; a US or Mexico origin to Canada is compared against 1600 CAD.
		// A US origin takes whichever branch matches the destination.
		if (!this.order.isApplyNaftaForm().isTrue()) {
			Country from = OrderAddressService.getCountry(this.order
					.getEffectiveFromAddress());
			Country to = OrderAddressService.getCountry(this.order
					.getShippingAddress());

			if (from.isUS() || from.isCanada()) {
				if (to.isMexico()) {
					DBMoney valueInUSD = DBMoney.of();
					// Missing exchange rates post a general threshold warning instead of failing
					// the request.
					try {
						valueInUSD = CoreOrderService.getCalculatedDeclaredValue(order)
								.convertedTo("USD");
					} catch (DBMoney.RatesUnavailableException e) {
						messageConsole
								.addMessage(
										"Shipping Warnings",
										"UPS Warning",
										"The shipment origin is "
												+ from
												+ " and the destination is "
												+ to
												+ ". If the declared value is equal to or greater than 1,600.00 CAD then "
												+ naftaLink
												+ " may be required. For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
					}
					if (valueInUSD.compareTo(DBMoney.of("1000", "USD")) >= 0) {
						messageConsole
								.addMessage(
										"Shipping Warnings",
										"UPS Warning",
										naftaLink
												+ " may be required since the shipment origin is "
												+ from
												+ " and the destination is "
												+ to
												+ " and the shipment value is "
												+ valueInUSD
												+ " which is equal to or greater than "
												+ "1,000.00 USD. For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
					}
				}
			}

			if (from.isUS() || from.isMexico()) {
				if (to.isCanada()) {
					DBMoney valueInCAD = DBMoney.of();
					try {
						valueInCAD = CoreOrderService.getCalculatedDeclaredValue(order)
								.convertedTo("CAD");
					} catch (DBMoney.RatesUnavailableException e) {
						messageConsole
								.addMessage(
										"Shipping Warnings",
										"UPS Warning",
										"The shipment origin is "
												+ from
												+ " and the destination is "
												+ to
												+ ". If the declared value is equal to or greater than "
												+ "1,600.00 CAD then, "
												+ naftaLink
												+ " may be required. For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
					}
					if (valueInCAD.compareTo(DBMoney.of("1600", "CAD")) >= 0) {
						messageConsole
								.addMessage(
										"Shipping Warnings",
										"UPS Warning",
										naftaLink
												+ " may be required since the shipment origin is "
												+ from
												+ " and the destination is "
												+ to
												+ " and the shipment value is "
												+ valueInCAD
												+ " which is equal to or greater than 1,600.00 CAD. For "
												+ "further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
					}
				}
			}
		}

		if (!this.order.isApplyNaftaForm().isSet()) {
			formsWhichAreNotSet.add(naftaLink);
		}

		if (!this.order.isApplySedForm().isTrue()
				&& upsOrder.hasSchedulebCommodities()) {
			// Items whose schedule B unit value exceeds 2500 USD are listed by their short
			// strings; with none, a general export-license warning is posted instead.
			List<OrderItem> greaterThan2500USD = upsOrder
					.getSchedulebCommoditiesWithValueGreaterThan2500USD();
			if (greaterThan2500USD.size() > 0) {
				messageConsole
						.addMessage(
								"Shipping Warnings",
								"UPS Warning",
								sedLink
										+ " may be required because the  shipment contains the following Schedule B Commodities with unit value of "
										+ "2,500.00 USD or greater: "
										+ CoreUtil
												.join(CollectionUtils.collect(
														greaterThan2500USD,
														TransformerUtils
																.invokerTransformer("toShortString")),
														", ")
										+ ". For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>,");
			} else {
				messageConsole
						.addMessage(
								"Shipping Warnings",
								"UPS Warning",
								sedLink
										+ " may be required if the shipment contains  Schedule B Commodities which "
										+ "require an export license. For further information visit <a href= \"http://www.ups.com\">http://www.ups.com</a>.");
			}
		}

		if (!this.order.isApplySedForm().isSet()) {
			formsWhichAreNotSet.add(sedLink);
		}

		// All four flags (US CO, commercial invoice, NAFTA, SED) must be explicitly set, true or
		// false, before the request can be built; the message links to each unset one.
		if (!formsWhichAreNotSet.isEmpty()) {
			throw new IllegalStateException(
					"The following settings may be required for your international shipment. Click on "
							+ "one or more of the following links to complete preparation: "
							+ CoreUtil.join(formsWhichAreNotSet, ", ")
							+ ". These forms can be filled and sent to UPS electronically. Learn more about "
							+ "these and other international forms at <a href=\"http://www.ups.com\">http://www.ups.com</a>.");
		}

		// With every flag false, no InternationalForms element is written at all.
		if (!upsOrder.isAtLeastOneFormApplied()) {
			return;
		}

		xml.append("    <InternationalForms>\n");

		if (upsOrder.isApplyUsCoForm().isTrue()) {
			xml.append("        <FormType>03</FormType>\n");
		}

		// Commercial invoice adds today's invoice date, the reason for export and, when a declared
		// value exists, its currency.
		if (this.order.isApplyCommercialInvoiceForm().isTrue()) {
			xml.append("        <FormType>01</FormType>\n");

			Date today = new Date();
			xml.append("        <InvoiceDate>"
					+ new SimpleDateFormat("yyyyMMdd").format(today)
					+ "</InvoiceDate>\n");
			xml.append("        "
					+ makeTag("ReasonForExport",
							this.upsOrder.getEffectiveReasonForExport()) + "\n");

			DBMoney declaredValue = CoreOrderService
					.getCalculatedDeclaredValue(this.order);
			if (declaredValue.isSet()) {
				xml.append("        "
						+ makeTag("CurrencyCode", declaredValue.getCurrency()));
			}
		}

		if (this.order.isApplyNaftaForm().isTrue()) {
			xml.append("        <BlanketPeriod>\n");

			// If either blanket date is unset, the rest of the try is skipped, so BeginDate may
			// appear without EndDate, while BlanketPeriod is still written.
			try {
				xml.append("          "
						+ makeTag("BeginDate",
								yyyyMMdd.format(this.upsOrder
										.getNaftaBlanketPeriodBeginDate()
										.asDate())) + "\n");

				xml.append("          "
						+ makeTag("EndDate", yyyyMMdd.format(this.upsOrder
								.getNaftaBlanketPeriodEndDate().asDate()))
						+ "\n");
			} catch (DBUnsetException e) {
				// nothing to do
			}
			xml.append("        </BlanketPeriod>\n");
		}

		// Contacts is always written, even when it ends up empty.
		xml.append("        <Contacts>");
		boolean producerContactFilled = this.upsOrder.getProducer().isNotEmpty();
		boolean producerOptionFilled = this.upsOrder.getProducerOption() != null;

		if (this.order.isApplyNaftaForm().isTrue()) {
			// A producer option takes precedence over producer contact details; with neither, no
			// Producer is sent.
			if (producerOptionFilled) {
				xml.append("          <Producer>\n");
				xml.append("            <Option>"
						+ this.upsOrder.getProducerOption().code + "</Option>"
						+ "\n");
				xml.append("          </Producer>\n");
			} else if (producerContactFilled) {
				xml.append("          <Producer>\n");
				addressContents(this.upsOrder.getProducer().getAddress(), xml);
				if (this.upsOrder.getProducer().getTaxIdentificationNumber()
						.isNotEmpty()) {
					xml.append("            "
							+ makeTag(
									"TaxIdentificationNumber",
									this.upsOrder.getProducer()
											.getTaxIdentificationNumber()));
				}
				xml.append("          </Producer>\n");
			}
		}

		if (this.order.isApplySedForm().isTrue()) {
			xml.append("            <UltimateConsignee>\n");
			addressContents(this.upsOrder.getUltimateConsignee()
					.getEffectiveAddress(), xml);
			xml.append("            </UltimateConsignee>\n");
		}

		xml.append("        </Contacts>");

		List<Product> products = upsOrder.getProducts();
		// Any applied form needs at least one product; each product is validated before it is
		// written.
		if (products.isEmpty()) {
			throw new IllegalStateException(
					"International forms require at least one product associated with the order. Create or import order with line items specified.");
		}

		for (Product product : products) {
			product.validate();
			xml.append(product.toXml("        "));
		}

		// NAFTA and SED form types are written after the products, unlike the US CO and invoice
		// types at the top.
		if (this.order.isApplyNaftaForm().isTrue()) {
			xml.append("        <FormType>04</FormType>\n");
		}
		if (this.order.isApplySedForm().isTrue()) {
			xml.append("        <FormType>02</FormType>\n");
			xml.append("            "
					+ makeTag("SEDFilingOption", this.upsOrder
							.getSEDFilingOption().code));
			xml.append("            "
					+ makeTag("InBondCode", this.upsOrder.getInBondCode().code));
			// EntryNumber is only sent for an in-bond code other than NOT_IN_BOND.
			if (this.upsOrder.getInBondCode() != null
					&& this.upsOrder.getInBondCode() != UPSOrder.InBondCode.NOT_IN_BOND) {
				xml.append("            "
						+ makeTag("EntryNumber", this.upsOrder.getSEDEntryNumber()));
			}
			xml.append("            "
					+ makeTag("PointOfOrigin", this.upsOrder.getSEDPointOfOrigin()));
			xml.append("            "
					+ makeTag("ModeOfTransport", this.upsOrder.getSEDModeOfTransport()));

			if (this.upsOrder.getSEDPortOfExport().isNotEmpty()) {
				xml.append("            "
						+ makeTag("PortOfExport",
								this.upsOrder.getSEDPortOfExport()));
			}
			if (this.upsOrder.getSEDPortOfUnloading().isNotEmpty()) {
				xml.append("            "
						+ makeTag("PortOfUnloading",
								this.upsOrder.getSEDPortOfUnloading()));
			}
			if (this.upsOrder.getSEDLoadingPier().isNotEmpty()) {
				xml.append("            "
						+ makeTag("LoadingPier",
								this.upsOrder.getSEDLoadingPier()));
			}

			xml.append("            "
					+ makeTag("PartiesToTransaction", this.upsOrder
							.getSEDPartiesToTransaction().code));
			// Each indicator is sent only when it is both set and true.
			if (this.upsOrder.getSEDRoutedExportTransactionIndicator()
					.isSet()
					&& this.upsOrder.getSEDRoutedExportTransactionIndicator()
							.isTrue()) {
				xml.append("            " + "<RoutedExportTransactionIndicator/>");
			}

			if (this.upsOrder.getSEDContainerizedIndicator().isSet()
					&& this.upsOrder.getSEDContainerizedIndicator().isTrue()) {
				xml.append("            " + "<ContainerizedIndicator/>");
			}

			xml.append("            " + "<License>\n");

			if (this.order.getSEDLicenseNumber().isNotEmpty()) {
				xml.append("              " + makeTag("Number", this.order.getSEDLicenseNumber()));
			}

			// isSet was just checked, so the DBUnsetException branch is not expected to be
			// reached.
			if (this.order.getSEDLicenseDate().isSet()) {
				try {
					xml.append("              "
							+ makeTag("Date", yyyyMMdd.format(this.order
									.getSEDLicenseDate().asDate())));
				} catch (DBUnsetException e) {
					throw new RuntimeException("Should never happen");
				}
			}

			if (this.upsOrder.getSEDLicenseExceptionCode() != null) {
				xml.append("              "
						+ makeTag("ExceptionCode", this.upsOrder
								.getSEDLicenseExceptionCode().code));
			}

			xml.append("            " + "</License>\n");

			if (this.upsOrder.getSEDECCNNumber().isNotEmpty()) {
				xml.append("            "
						+ makeTag("ECCNNumber", this.upsOrder.getSEDECCNNumber()));
			}
		}

		// Export date is always today, and the exporting carrier is a fixed name.
		xml.append("        "
				+ makeTag("ExportDate",
						new SimpleDateFormat("yyyyMMdd").format(new Date())));

		xml.append("        " + makeTag("ExportingCarrier",
				"United Parcel Service"));

		Country toCountry = OrderAddressService.getCountry(this.order.getShippingAddress());
		Country fromCountry = OrderAddressService.getCountry(this.order.getEffectiveFromAddress());

		// Both countries must be NAFTA countries. Since an unset NAFTA flag already threw above,
		// in practice the statement is added only when the flag is false.
		if (toCountry.isNaftaCountry() && fromCountry.isNaftaCountry()) {
			if (!this.order.isApplyNaftaForm().isSet()
					|| this.order.isApplyNaftaForm().isFalse()) {
				xml.append("        "
						+ makeTag("DeclarationStatement",
								"I hereby certify that the good covered by this shipment qualifies as an originating good for purposes of preferential tariff treatment under the NAFTA."));
			}
		}

		xml.append("    </InternationalForms>\n");
	}

	/**
	 * Builds an HTML anchor to the order's inspect page for the named form. The name is
	 * URL-encoded into the path, e.g. "Commercial Invoice" becomes "Commercial+Invoice" and
	 * "Shipper's Export Declaration" becomes "Shipper%27s+Export+Declaration".
	 */
	private String internationalFormLink(String name) {
		try {

			return MessageFormat.format("<a href=\"{0}\">{1}</a>",
					CoreLinkHandlerBase.getInspectLink(
							this.order,
							"/Shipping/International/name:"
									+ URLEncoder.encode(name, "UTF-8")), name);


		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this branch is not expected to run.
			throw new AssertionError("Unable to find UTF-8 encoding.");
		}
	}

	/**
	 * Uses the selected box or box 0 for the shipment-level description, capped at 35 characters
	 * and only when non-empty.
	 */
	private void addDescriptionFromFirstOrCurrentBox(@NotNull StringBuffer xml) {
		OrderBox box = this.box != null ? this.box : order.getBox(0);
		OrderBoxShipOptions shipOptions = box.getShipOptions();

		DBString description = shipOptions.getGeneralDescription();
		if (description.isNotEmpty()) {
			xml.append(makeTag("Description", description, 35));
		}
	}

	/**
	 * Writes one Package element for a box: references, description, packaging, dimensions, weight
	 * and package service options. Several options are skipped for Mail Innovations.
	 */
	private void addPackageXml(StringBuffer xml, OrderBox box,
			boolean surePostBelow1lbs, boolean mailInnovations) {
		UPSOrderBox upsOrderBox = new UPSOrderBox(box);

		xml.append("    <Package>\n");

		// The complement of the shipment-level reference rule in generateQuery.
		if (CoreOrderService.hasUSorPuertoRicoCarrier(this.order)
				&& !mailInnovations) {
			xml.append(this.getReferenceNumberSection(
					this.order.getReference(0), this.order.getReference(1)));
		}

		OrderBoxShipOptions boxShipOptions = box.getShipOptions();

		if (!boxShipOptions.getGeneralDescription().isEmpty()) {
			xml.append(makeTag("Description", boxShipOptions.getGeneralDescription(), 35));
		}
		// Package type is looked up by the name the module gives for this box.
		UPSPackageType packageType = UPSPackageType
				.getByName(UPSOnlineShipModule.instance()
						.getShippingPackageType(box).toString(null));

		xml.append("      <PackagingType>\n");
		xml.append("        <Code>" + packageType.code + "</Code>\n");
		xml.append("      </PackagingType>\n");

		DBLength.Unit lengthUnits = this.upsOrder.getLengthUnits();

		// Dimensions use the order's length units, with the unit's enum name sent as the code.
		if (upsOrderBox.hasDimensions()) {
			xml.append("    <Dimensions>\n");

			xml.append("      <UnitOfMeasurement><Code>" + lengthUnits.name()
					+ "</Code></UnitOfMeasurement>\n");
			xml.append(makeTag("Length", upsOrderBox.getLength().toString(lengthUnits)));
			xml.append(makeTag("Width", upsOrderBox.getWidth().toString(lengthUnits)));
			xml.append(makeTag("Height", upsOrderBox.getHeight().toString(lengthUnits)));
			xml.append("    </Dimensions>\n");
		}

		DBWeight.Unit weightUnit = getWeightUnitForUps(this.upsOrder, surePostBelow1lbs);
		xml.append("      <PackageWeight>\n");
		xml.append("        <UnitOfMeasurement>\n");
		xml.append("          <Code>" + WeightUnit.getWeightCodeFor(weightUnit)
				+ "</Code>\n");
		xml.append("        </UnitOfMeasurement>\n");


		// UPS letters always send weight "0". Other boxes send their effective weight in the
		// chosen unit, and a weight that renders the same as zero pounds in that unit is raised to
		// "0.01".
		String weight = "0";
		if (packageType != UPSPackageType.UPS_LETTER) {
			weight = CoreOrderBoxService.getEffectiveWeight(box)
					.toStringForce(weightUnit);
			// a zero weight is replaced by the smallest value
			String zeroWeight = DBWeight.of("0 LBS").toStringForce(weightUnit);
			if (zeroWeight.equals(weight)) {
				weight = "0.01";
			}
		}


		xml.append(makeTag("Weight", DBString.of(weight), 5));
		xml.append("      </PackageWeight>\n");

		// optional section
		if (upsOrderBox.hasAdditionalHandling()) {
			xml.append("<AdditionalHandling /> \n");
		}

		xml.append("<PackageServiceOptions>\n");
		// Codes follow the comments below: no signature 1, signature 2, adult signature 3.
		// DISABLED is treated as impossible once confirmation is present.
		if (upsOrderBox.hasDeliveryConfirmation()) {
			xml.append("<DeliveryConfirmation>\n");
			String delType = null;
			switch (boxShipOptions.getConfirmationType()) {
			case DISABLED:
				throw new AssertionError();

			case NO_SIGNATURE_REQUIRED:
				// Delivery Confirmation
				delType = "1";
				break;

			case ADULT_SIGNATURE_REQUIRED:
				// Delivery Confirmation Adult Signature Required
				delType = "3";
				break;

			case SIGNATURE_REQUIRED:
				// QVN Delivery Confirmation Signature Required
				delType = "2";
				break;
			default:
				break;
			}

			xml.append(makeTag("DCISType", delType));
			xml.append("</DeliveryConfirmation>\n");
		}
		// Insured value uses the box's effective insured value for both currency and amount.
		if (upsOrderBox.hasUPSInsurance() && !mailInnovations) {
			xml.append("<InsuredValue>\n");

			xml.append("<CurrencyCode>" +
					CoreOrderBoxService.getEffectiveInsuredValue(box).getCurrency() +
					"</CurrencyCode>\n");

			xml.append("<MonetaryValue>" +
					CoreOrderBoxService.getEffectiveInsuredValue(box).getAmountString() +
					"</MonetaryValue>\n");

			xml.append("</InsuredValue>\n");
		}

		// COD is skipped for Mail Innovations, and the add-shipping-cost option is rejected
		// outright; a payment type matching neither case writes no CODFundsCode.
		if (boxShipOptions.isCod() && !mailInnovations) {
			if (boxShipOptions.isCodAddShippingCost()){
				throw new IllegalStateException("Unsupported COD option (Add Shipping Cost).");
			}
			xml.append("<COD>\n");
			xml.append("<CODCode>3</CODCode>\n");
			switch (boxShipOptions.getCodAcceptablePayment()) {
			case CASHIERS_CHECK_MONEY_ORDER:
				xml.append("<CODFundsCode>8</CODFundsCode>\n");
				break;
			case PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER:
				xml.append("<CODFundsCode>0</CODFundsCode>\n");
				break;
			}
			xml.append("<CODAmount>\n");
			xml.append("<CurrencyCode>" +
					boxShipOptions.getCodAmount().getCurrency() +
					"</CurrencyCode>\n");
			// An unset COD amount aborts the request.
			if (!boxShipOptions.getCodAmount().isSet()){
				throw new IllegalStateException("No COD Amount set.");
			}
			xml.append("<MonetaryValue>" +
					boxShipOptions.getCodAmount().getAmount().toString() +
					"</MonetaryValue>\n");
			xml.append("</CODAmount>\n");
			xml.append("</COD>\n");
		}
		if (upsOrderBox.hasVerbalConfirmation()) {
			xml.append("<VerbalConfirmation>\n");
			// Name and digits-only phone come from the box's effective verbal confirmation
			// contact.
			xml.append(makeTag("ContactInfo",
					"\n" +
							makeTag("Name", upsOrderBox.getEffectiveVerbalConfirmationName()) +
							"\n" +
							makeTag("PhoneNumber",
									upsOrderBox.getEffectiveVerbalConfirmationPhoneNumber()
											.digitsOnly()) + "\n"));
			xml.append("</VerbalConfirmation>\n");
		}

		if (box.getShipOptions().getShipperRelease().isTrue()) {
			xml.append("        <ShipperReleaseIndicator/>\n");
		}

		xml.append("</PackageServiceOptions>\n");

		xml.append("    </Package>\n");
	}

	/**
	 * Chooses the weight unit for package weights: ounces for SurePost below one pound, the
	 * effective package type's unit of the single shipped box for Mail Innovations, and the
	 * order's own weight units otherwise.
	 */
	private DBWeight.Unit getWeightUnitForUps(@NotNull UPSOrder upsOrder,
			@NotNull boolean surePostBelow1lbs) {
		if (surePostBelow1lbs) {
			return DBWeight.Unit.OZ;
		}

		if (upsOrder.isMailInnovations()) {
			OrderBox box = getTheOnlyBoxBeingShipped();
			UPSPackageType effectiveUPSPackageType = new UPSOrderBox(box)
					.getEffectiveUPSPackageType();

			// Fails with NullPointerException when the box has no effective package type.
			return Preconditions.checkNotNull(effectiveUPSPackageType).weightUnit;
		}

		return upsOrder.getWeightUnits();
	}

	/**
	 * Returns the one box a Mail Innovations request ships: the selected box, else the first
	 * visible box. It throws for any other order, and an order with no visible boxes fails on the
	 * array access.
	 */
	@NotNull
	private OrderBox getTheOnlyBoxBeingShipped() {
		if (!new UPSOrder(this.order).isMailInnovations()) {
			throw new IllegalStateException("Not a Mail Innovations order!");
		}
		if (box != null) {
			return box;
		}
		return order.getVisibleBoxes()[0];
	}

	/**
	 * Returns zero, one or two ReferenceNumber elements, skipping empty references, each value
	 * capped at 35 characters.
	 */
	private String getReferenceNumberSection(DBString reference,
			DBString reference2) {
		StringBuilder xml = new StringBuilder();

		if (!reference.isEmpty()) {
			xml.append("    <ReferenceNumber>\n");
			xml.append(makeTag("Value", reference, 35));
			xml.append("    </ReferenceNumber>\n");
		}

		if (!reference2.isEmpty()) {
			xml.append("    <ReferenceNumber>\n");
			xml.append(makeTag("Value", reference2, 35));
			xml.append("    </ReferenceNumber>\n");
		}

		return xml.toString();
	}

	/**
	 * Production endpoint for this request type.
	 */
	@Override
	public String getLiveUrl() {
		return "https://onlinetools.ups.com/ups.app/xml/ShipConfirm";
	}

	/**
	 * Test endpoint for this request type.
	 */
	@Override
	public String getTestUrl() {
		return "https://wwwcie.ups.com/ups.app/xml/ShipConfirm";
	}

	public void setNegotiatedRates(boolean negotiatedRates) {
		this.negotiatedRates = negotiatedRates;
	}

	/**
	 * Passing null switches back to shipping every box of the order.
	 */
	public void setBox(@Nullable OrderBox box) {
		this.box = box;
	}

}
