package com.selsavio.cordage.orders;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.model.Container;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBUnsetException;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;
import com.selsavio.orders.OrderAddress;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Converts a {@link Order} object to the order XML format version 1.9.
 * There are several methods available to convert finer grained sections of an
 * order. These methods are important when there are arbitrary "lists" of data
 * within an order instance; for example, when there are a list of orders or
 * a list of order boxes. Without these methods, the list information would not
 * be able to get written out.
 *
 */
public class TrueOrderXmlWriter {
	/**
	 * Created lazily by reset(), so writeCollectionHeader() or reset() must run before
	 * writeOrder(), or dom is still null.
	 */
	private Document dom;
	private Element root;

	/**
	 * Creates a list of names for all the custom fields that have a special
	 * meaning in the order. These fields need to be present in the exports, but
	 * should be resided in certain locations in order to retain that meaning.
	 * They are skipped during the general custom field processing so that they
	 * only appear in their own positions in the output documents.
	 */
	public static final String[] specialOrderCustomNames = {
		Order.CustomNames.CUSTOMER_NUMBER.name(),
		Order.CustomNames.PO_NUMBER.name(),
		Order.CustomNames.TERMS.name() };

	/**
	 * Creates a list of names for all special custom fields that appear in the
	 * box. These have special meaning, so they need to remain appearing in
	 * certain places.
	 */
	public static final String[] specialBoxCustomNames = {
		OrderBox.CustomNames.DECLARED_VALUE.name(),
		OrderBox.CustomNames.INSURED_VALUE.name() };

	/**
	 * A list of custom fields that are treated as labels. These labels are only
	 * written when labels are exported.
	 */
	public static final ImmutableSet<String> labelCustomNames = ImmutableSet.of(
		"STAMPS_LABEL",
		"_FEDEX_LABEL",
		"_UPS_LABEL",
		"_UPS_LABEL_PNG",
		"_USPS_LABEL");

	/**
	 * Clears the XML structure so that a new document can be easily written. This does
	 * not affect the XML that may have already been written.
	 */
	public void reset() {
		if(dom == null) {
			dom = DocumentHelper.createDocument();
		} else {
			// Reuses the existing document rather than creating a new one. The root field is not
			// cleared here; writeCollectionHeader() reassigns it right after calling this.
			dom.clearContent();
		}
	}

	/**
	 * Writes out the XML header. This header is only intended to be written for multiple order
	 * elements, like an export, so this may be omitted for single order writes.
	 */
	public void writeCollectionHeader() throws IOException {
		reset();
		// Kept in root so that every later writeOrder() call appends its order under this one
		// collection element.
		root = dom.addElement("ordercollection");
		root.addAttribute("xsi:noNamespaceSchemaLocation", "http://schemas.example/xml/TrueOrder1.9.xsd");
		// Binds the xsi prefix used by the schema-location attribute added just above.
		root.addNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	}

	/**
	 * Writes out a single {@link Order} instance.
	 * @param or    The order object to be written.
	 */
	public void writeOrder(@NotNull Order or, boolean exportLabels) throws IOException {
		// Without a collection header the order becomes the document root, and a dom4j document
		// takes only one root element, so a single writer can then hold only one order.
		Element order = (root != null) ? root.addElement("order") : dom.addElement("order");
		if (or.getSource().isSet()) {
			order.addAttribute("source", or.getSource().toString());
		}
		writeId(or, order);
		writeBilling(or, order);
		writeTime(or, order);
		writeShipData(or, exportLabels, order);
		if (or.getFromAddress() != null) {
			writeOrigin(or, order);
		}
		DBString msg = or.getMessage();
		if (msg.isSet()) { order.addElement("message").addText(msg.getString()); }

		// Terms, customer number and PO number get their own fixed elements and are listed in
		// specialOrderCustomNames so writeCustom skips them. Any new positioned field must be
		// added to that array too, or it is written twice.
		String terms = or.getCustom(Order.CustomNames.TERMS);
		if (terms != null) { order.addElement("terms").addText(terms); }

		String customer_number = or.getCustom(Order.CustomNames.CUSTOMER_NUMBER);
		if (customer_number != null) { order.addElement("customer_number").addText(customer_number); }

		Element status = order.addElement("status");
		if (or.hasShipped()) {
			status.addElement("shipped");
		}

		if (or.getActualShipCost().isSet()) {
			order.addElement("actual_shipcost")
				.addAttribute("currency", or.getActualShipCost().getCurrency())
				.addText(or.getActualShipCost().getAmountString());
		}

		// Label fields such as the carrier label entries are only included when exportLabels is
		// true.
		writeCustom(or.getCustomMap(), specialOrderCustomNames, exportLabels, order);
		writeRelations(or, order);
	}

	private static void writeRelations(@NotNull Order order, @NotNull Element parent) throws IOException {
		// The relations element is written only when there is a parent relation or at least one
		// child relation.
		if (order.getParentRelation() == null && order.getChildRelations().size() == 0) {
			return;
		}

		Element relations = parent.addElement("relations");

		// The parent relation may be null; writeRelation ignores a null relation.
		writeRelation(order.getParentRelation(), true, relations);
		for (OrderRelation relation: order.getChildRelations()) {
			writeRelation(relation, false, relations);
		}
	}

	private static void writeRelation(@Nullable OrderRelation relation, boolean parent, @NotNull Element parentElement)
			throws IOException {
		if (relation == null) {
			return;
		}
		// The element name is the relation type's enum constant in lower case, so a constant
		// FOO_BAR becomes <foo_bar>.
		String relationTypeName = relation.getRelationType().name().toLowerCase();
		String relationParentOrChild = parent ? "parent" : "child";
		// The attribute holds the other order's id: the "from" side for a parent relation, the
		// "to" side for a child relation.
		String targetUniqueId = parent ? CoreOrderRelationService.getEffectiveFromUniqueId(relation)
				: CoreOrderRelationService.getEffectiveToUniqueId(relation);
		parentElement.addElement(relationTypeName)
				.addAttribute(relationParentOrChild, targetUniqueId);
	}

	/**
	 * Writes of the unique identification information from the passed order object into the XML
	 * format. Normally, there should only be one id for an order, but this format is flexible enough
	 * to allow multiple IDs.
	 * @param or    The order object to extract the IDs from.
	 * @param order  The XML element which will be used as a base to write the id under.
	 */
	public void writeId(@NotNull Order or, @NotNull Element order) throws IOException {
		Element id = order.addElement("id");

		// primary_id is always written. The other ids appear only when present.
		id.addElement("primary_id").addText(or.getId());

		if (or.getOrderNumberActual().isSet())
			id.addElement("numerical_id").addText(or.getOrderNumberActual().toString());

		if (or.getReadyCloudId().isSet())
			id.addElement("readycloud_id").addText(or.getReadyCloudId().toString());

		// unique_id is tested for emptiness rather than isSet(), unlike the ids above.
		if (!or.getUniqueId().isEmpty())
			id.addElement("unique_id").addText(or.getUniqueId().toString());

		for (Iterator<String> ai = or.aliasIterator(); ai.hasNext();) {
			String alias = ai.next();
			id.addElement("alias").addText(alias);
		}
	}

	/**
	 * Writes out the entire billing information section. This includes information about the costs of products, shipping, and any
	 * other fees or taxes. The element written to is the general billing element, although individual costs may be written to
	 * their individual sub-elements.
	 * @param or    The order information to extract the cost information from.
	 * @param order  The element which will be used as the base for composing this billing section.
	 */
	public void writeBilling(@NotNull Order or, @NotNull Element order) throws IOException {
		Element billing = order.addElement("billing");

		writeAllSubTotals(or, billing);
		writeAllShipping(or, billing);
		writeAllTaxes(or, billing);
		writeAllTotals(or, billing);
		writeAddress(or.getBillingAddress(), "bill", billing);

		String po_number = or.getCustom(Order.CustomNames.PO_NUMBER);
		if (po_number != null) {
			billing.addElement("po_number").addText(po_number);
		}
	}

	/**
	 * Writes out the effective, imported and calculated sub-totals, each only when set. The effective value carries
	 * the configured calculation method as its source.
	 * @param or      The source order information.
	 * @param parent  The element which will be used as the base for building explicit references to the sub-total costs.
	 */
	public void writeAllSubTotals(@NotNull Order or, @NotNull Element parent) throws IOException {
		DBMoney subTotal = CoreOrderService.getEffectiveSubTotal(or);
		DBMoney importedSubTotal = or.getSubTotal();
		DBMoney calculatedSubTotal = CoreOrderService.getCalculatedSubTotal(or);
		// The preference is dereferenced only when the effective sub-total is set. The same
		// pattern repeats for shipping, tax and total.
		Serializable method = Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD);

		if (subTotal.isSet())
			parent.addElement("base_price")
					.addAttribute("source", method.toString())
					.addAttribute("currency", subTotal.getCurrency())
					.addText(subTotal.getAmountString());

		if (importedSubTotal.isSet())
			parent.addElement("imported_base_price")
					.addAttribute("currency", importedSubTotal.getCurrency())
					.addText(importedSubTotal.getAmountString());

		if (calculatedSubTotal.isSet())
			parent.addElement("calculated_base_price")
					.addAttribute("currency", calculatedSubTotal.getCurrency())
					.addText(calculatedSubTotal.getAmountString());
	}

	/**
	 * Writes out the effective, imported and calculated shipping costs, each only when set. The effective value carries
	 * the configured calculation method as its source.
	 * @param or      The source order information.
	 * @param parent  The element which will be used as the base for building explicit references to the shipping costs.
	 */
	public void writeAllShipping(@NotNull Order or, @NotNull Element parent) throws IOException {
		DBMoney shipping = CoreOrderService.getEffectiveShippingAndHandling(or);
		DBMoney importedShipping = or.getBilledShipCost();
		DBMoney calculatedShipping = or.getCalculatedShipCostWithOrderFallback();
		Serializable method = Preferences.get(RegistryKey.CHARGES_SNH_METHOD);

		if (shipping.isSet())
			parent.addElement("shipping")
					.addAttribute("source", method.toString())
					.addAttribute("currency", shipping.getCurrency())
					.addText(shipping.getAmountString());

		if (importedShipping.isSet())
			parent.addElement("imported_shipping")
					.addAttribute("currency", importedShipping.getCurrency())
					.addText(importedShipping.getAmountString());

		if (calculatedShipping.isSet())
			parent.addElement("calculated_shipping")
					.addAttribute("currency", calculatedShipping.getCurrency())
					.addText(calculatedShipping.getAmountString());
	}

	/**
	 * Writes out the effective, imported and calculated taxes, each only when set. The effective value carries
	 * the configured calculation method as its source.
	 * @param or      The source order information.
	 * @param parent  The element which will be used as the base for building explicit references to the tax information.
	 */
	public void writeAllTaxes(@NotNull Order or, @NotNull Element parent) throws IOException {
		DBMoney tax = CoreOrderService.getEffectiveTax(or);
		DBMoney importedTax = or.getTax();
		DBMoney calculatedTax = CoreOrderService.getCalculatedTax(or);
		Serializable method = Preferences.get(RegistryKey.CHARGES_TAX_METHOD);

		if (tax.isSet())
			parent.addElement("tax")
					.addAttribute("source", method.toString())
					.addAttribute("currency", tax.getCurrency())
					.addText(tax.getAmountString());

		if (importedTax.isSet())
			parent.addElement("imported_tax")
					.addAttribute("currency", importedTax.getCurrency())
					.addText(importedTax.getAmountString());

		if (calculatedTax.isSet())
			parent.addElement("calculated_tax")
					.addAttribute("currency", calculatedTax.getCurrency())
					.addText(calculatedTax.getAmountString());
	}

	/**
	 * Writes out the effective, imported and calculated totals, each only when set. The effective value carries
	 * the configured calculation method as its source.
	 * @param or      The source order information.
	 * @param parent  The element which will be used as the base for building explicit references to the total cost information.
	 */
	public void writeAllTotals(@NotNull Order or, @NotNull Element parent) throws IOException {
		DBMoney total = CoreOrderService.getEffectiveTotal(or);
		DBMoney importedTotal = or.getTotal();
		DBMoney calculatedTotal = CoreOrderService.getCalculatedTotal(or);
		Serializable method = Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD);

		if (total.isSet())
			parent.addElement("total")
					.addAttribute("source", method.toString())
					.addAttribute("currency", total.getCurrency())
					.addText(total.getAmountString());

		if (importedTotal.isSet())
			parent.addElement("imported_total")
					.addAttribute("currency", importedTotal.getCurrency())
					.addText(importedTotal.getAmountString());

		if (calculatedTotal.isSet())
			parent.addElement("calculated_total")
					.addAttribute("currency", calculatedTotal.getCurrency())
					.addText(calculatedTotal.getAmountString());
	}

	/**
	 * Writes out an address section. The address is written out to the specified
	 * "type" of address. Only the fields that are set in the passed {@link OrderAddress} object
	 * are written out. The address type must be set appropriately
	 * for the information in the "source" parameter. If it is not set correctly, any user
	 * examining the XML will have trouble matching up the source to the output.
	 *
	 * @param a           The information for the address to be written.
	 * @param type        The type of information being written. For example, the <strong>type</strong>
	 *                    for billing is "bill".
	 * @param parent      The XML element which this information will be written out as a child to.
	 */
	public void writeAddress(@NotNull OrderAddress a, @NotNull String type, @NotNull Element parent) throws IOException {
		Element address = parent.addElement("address");
		address.addAttribute("type", type);
		if (a.getCompany().isSet()) { address.addElement("company").addText(a.getCompany().toString()); }
		if (a.getNameFirst().isSet()) { address.addElement("name_first").addText(a.getNameFirst().toString("")); }
		if (a.getNameLast().isSet()) { address.addElement("name_last").addText(a.getNameLast().toString("")); }
		if (a.getAddress1().isSet()) { address.addElement("address1").addText(a.getAddress1().toString("")); }
		if (a.getAddressApt().isSet()) { address.addElement("address2").addText(a.getAddressApt().toString()); }
		if (a.getCity().isSet()) { address.addElement("city").addText(a.getCity().toString()); }
		if (a.getState().isSet()) { address.addElement("state").addText(a.getState().toString()); }
		if (a.getZip().isSet()) { address.addElement("zip").addText(a.getZip().toString()); }
		if (a.getCountryString().isSet()) { address.addElement("country").addText(a.getCountryString().toString()); }
		if (a.getPhone().isSet()) { address.addElement("phone").addText(a.getPhone().toString());	}
		if (a.getEmail().isSet()) { address.addElement("email").addText(a.getEmail().toString()); }

		// Three states are possible: true, explicitly false, or unset (see writeBoolean).
		writeBoolean("residential_indicator", a.getResidential(), address);
		writeBoolean("validated", a.getValidated(), address);
	}

	public void writeBoolean(@NotNull String name, @NotNull DBBoolean value, @NotNull Element parent) throws IOException {
		// An unset value reads as false here. Only an explicitly set false gets enabled="false";
		// an unset value writes nothing.
		if (value.booleanValue(false)) {
			parent.addElement(name);
		} else if (value.isSet()) {
			parent.addElement(name).addAttribute("enabled", "false");
		}
	}

	/**
	 * Writes out a section containing all the time information for the order. Normally this section will contain the order
	 * date, ship date, print date, import date, etc. An example, " <ship_time>2122938435</ship_time>".
	 *
	 * @param or            The information to extract all the real times from.
	 * @param parent        The parent element which to use as the base to write the sub-elements to.
	 */
	public void writeTime(@NotNull Order or, @NotNull Element parent) throws IOException {
		Element time = parent.addElement("time");

		// Fall back to the import time when the order date is unknown.
		long orderTime = or.getOrderDate();
		// A negative order date counts as unknown. The fallback is the import time, or 0 if that
		// is also unset, so order_time is always present. For example, order date -1 with no
		// import time gives "0".
		if (orderTime < 0) {
			orderTime = or.getImportTime().longValue(0L);
		}
		time.addElement("order_time").addText(String.valueOf(orderTime));

		if (or.getImportTime().isSet())
			time.addElement("import_time").addText(String.valueOf(or.getImportTime()));

		if (or.getShipTime().isSet())
			time.addElement("ship_time").addText(String.valueOf(or.getShipTime()));

		if (or.getFutureShipTime().isSet())
			time.addElement("future_ship_time").addText(String.valueOf(or.getFutureShipTime()));

		if (or.getPrintDate().isSet())
			time.addElement("print_time").addText(String.valueOf(or.getPrintDate().asDateTimeForce().getMillis() / 1000));
	}

	/**
	 *
	 * @param or            The information to extract all the shipping information from.
	 * @param parent  The parent element to use as the base to write the sub-elements to.
	 */
	public void writeShipData(@NotNull Order or, boolean exportLabels, @NotNull Element parent) throws IOException {
		Element shipData = parent.addElement("ship_data");

		if (or.getShipVia().isSet())
			shipData.addElement("ship_via").addText(or.getShipVia().toString(""));

		if (or.getShipType().isSet())
			shipData.addElement("ship_type").addText(or.getShipType().toString(""));

		// The destination address element is always written, even when none of its fields are set.
		writeAddress(or.getShippingAddress(), "destination", shipData);

		for (Iterator<OrderBox> bi = or.boxIterator(); bi.hasNext();) {
			OrderBox bo = bi.next();
			writeBox(bo, exportLabels, shipData);
		}
	}

	/**
	 *
	 * @param or            The order information to extract the origin information from.
	 * @param parent  The XML elements that is to be used as the base to write this information under.
	 */
	public void writeOrigin(@NotNull Order or, @NotNull Element parent) throws IOException {
		Element origin = parent.addElement("origin");
		if (or.getFromAddress() != null) {
			writeAddress(or.getFromAddress(), "from", origin);
		}
	}

	/**
	 * Writes out the box information to the passed XML elements. This information will be related to the quantity,
	 * weight, package information, and any other shipping information.
	 * @param bo            The specific order box to extract the information from.
	 * @param parent        The element which is going to be used as the base for writing the box information under.
	 */
	public void writeBox(@NotNull OrderBox bo, boolean exportLabels, @NotNull Element parent) throws IOException {
		Element box = parent.addElement("box");

		if (CoreOrderBoxService.getEffectiveTrackingNumber(bo).isSet())
			box.addElement("tracking_number").addText(CoreOrderBoxService.getEffectiveTrackingNumber(bo).toString());

		DBLength length = CoreOrderBoxService.getEffectiveContainerLength(bo);
		DBLength width = CoreOrderBoxService.getEffectiveContainerWidth(bo);
		DBLength height = CoreOrderBoxService.getEffectiveContainerHeight(bo);
		Container c = CoreOrderBoxService.getContainer(bo);
		// The container element is written only if at least one dimension is set. A known
		// container with no dimensions produces no name or description.
		if (length.isSet() || width.isSet() || height.isSet()) {
			Element container = box.addElement("container");
			if (c != null) {
				if (!c.getName().isEmpty()) {
					container.addElement("name").addText(c.getName().toString());
				}
				if (!c.getDescription().isEmpty()) {
					container.addElement("description").addText(c.getDescription().toString());
				}
			}

			if (length.isSet()) {
				// Every dimension is converted to metres whatever its stored unit, which keeps the
				// value consistent with the "units" attribute.
				container.addElement("length").addAttribute("units", "m")
						.addText(length.toStringWithDecimals(DBLength.Unit.M, 4, null));
			}
			if (width.isSet()) {
				container.addElement("width").addAttribute("units", "m")
						.addText(width.toStringWithDecimals(DBLength.Unit.M, 4, null));
			}
			if (height.isSet()) {
				container.addElement("height").addAttribute("units", "m")
						.addText(height.toStringWithDecimals(DBLength.Unit.M, 4, null));
			}
		}

		if (bo.getWeight().isSet()) {
			try {
				// The weight is always written in grams. isSet() was checked just above, so
				// DBUnsetException is treated as impossible.
				box.addElement("weight").addAttribute("units", "g")
					.addText(bo.getWeight().toStringWithDecimals(DBWeight.Unit.G, 3, 1));
			} catch (DBUnsetException e) {
				throw new AssertionError("Set DBWeight became unset.");
			}
		}

		if (bo.getActualShipCost().isSet()) {
			box.addElement("actual_shipcost")
				.addAttribute("currency", bo.getActualShipCost().getCurrency())
				.addText(bo.getActualShipCost().getAmountString());
		}

		OrderBoxShipOptions pso = bo.getShipOptions();
		if (pso.isCod()) {
			Element cod = box.addElement("cod");

			if (pso.getCodAmount().isSet()) {
				cod.addElement("amount").addAttribute("currency", pso.getCodAmount().getCurrency())
					.addText(pso.getCodAmount().getAmountString());
			}

			Element acceptablePaymentType = cod.addElement("acceptable_payment_type");
			// Every other value, including an unset one, falls through to cash.
			if (pso.getCodAcceptablePayment() == OrderBoxShipOptions.CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER) {
				acceptablePaymentType.addElement("cashiers_ck_or_mo");
			} else if (pso.getCodAcceptablePayment() == OrderBoxShipOptions.CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER) {
				acceptablePaymentType.addElement("personal_ck_or_cashiers_ck_or_mo");
			} else {
				acceptablePaymentType.addElement("cash");
			}

			if (pso.isCodAddShippingCost()) {
				cod.addElement("add_shipping_charges");
			}
		}

		writeBoolean("shipper_release", pso.getShipperRelease(), box);

		if (bo.getDeclaredValue().isSet()) {
			box.addElement("declared_value").addAttribute("currency", bo.getDeclaredValue().getCurrency())
				.addText(bo.getDeclaredValue().getAmountString());
		}

		if (bo.getInsuredValue().isSet()) {
			box.addElement("insured_value").addAttribute("currency", bo.getInsuredValue().getCurrency())
				.addText(bo.getInsuredValue().getAmountString());
		}

		if (pso.getGeneralDescription().isSet()) {
			box.addElement("general_description").addText(pso.getGeneralDescription().toString());
		}

		// DISABLED and NOT_SET produce no element. Any other constant not handled in the switch
		// throws, so a new confirmation type needs its own case here.
		if (pso.getConfirmationType() != DeliveryConfirmationType.DISABLED
				&& pso.getConfirmationType() != DeliveryConfirmationType.NOT_SET) {
			Element deliveryConfirmation = box.addElement("delivery_confirmation");
			switch (pso.getConfirmationType()) {
				case NO_SIGNATURE_REQUIRED:
					deliveryConfirmation.addElement("no_signature_required");
					break;
				case SIGNATURE_REQUIRED:
					deliveryConfirmation.addElement("signature_required");
					break;
				case ADULT_SIGNATURE_REQUIRED:
					deliveryConfirmation.addElement("adult_signature_required");
					break;
				case INDIRECT_SIGNATURE_REQUIRED:
					deliveryConfirmation.addElement("indirect_signature_required");
					break;
				default:
					throw new AssertionError("Unknown delivery confirmation.");
			}
		}

		ImmutableCollection<OrderBoxCustomField> cm = bo.getCustomMap();
		// For boxes, custom_fields appears only when the map is non-empty. Orders always get the
		// element, even when it ends up empty.
		if (cm.size() > 0) {
			writeCustom(cm, specialBoxCustomNames, exportLabels, box);
		}

		for (Iterator<OrderItem> ii = bo.itemIterator(); ii.hasNext();) {
			OrderItem oi = ii.next();
			writeItem(oi, box);
		}
	}

	/**
	 * Writes out all the information on a specific order item to a "list" kind of structure under the passed parent element.
	 * @param oi            The order item to extract all the information from for writing to the stream. This information will
	 *                      include the part number, sku, quantity, description, and other information about the physical product.
	 * @param box        The element which this item information will be added to. This item element will be added as a child-esque
	 *                      element to this element.
	 */
	public void writeItem(@NotNull OrderItem oi, @NotNull Element box) throws IOException {
		Element item = box.addElement("item");
		if (oi.getItemId().isSet())
			item.addElement("id").addText(oi.getItemId().toString());

		// code and quantity are always written; an unset part number yields an empty code element.
		item.addElement("code").addText(oi.getPartNumber().toString(""));
		if (oi.getDescription().isSet())
			item.addElement("description").addText(oi.getDescription().toString(""));

		if (oi.getPickLocation().isSet())
			item.addElement("picklocation").addText(oi.getPickLocation().toString(""));

		item.addElement("quantity").addText(oi.getQuantity().toString());
		if (oi.getUnitPrice().isSet()) {
			item.addElement("unit_price").addAttribute("currency", oi.getUnitPrice().getCurrency())
				.addText(oi.getUnitPrice().getAmountString());
		}
		if (oi.getUnitWeight().isSet()) {
			try {
				item.addElement("unit_weight").addAttribute("units", "g")
						.addText(oi.getUnitWeight().toStringWithDecimals(DBWeight.Unit.G, 3));
			} catch (DBUnsetException e) {
				throw new AssertionError("Set DBWeight became unset.");
			}
		}

		if (oi.getUrl().isSet()) {
			item.addElement("url").addText(oi.getUrl().toString());
		}

		if (oi.getOriginCountryCode().isSet()) {
			item.addElement("origin_country_code").addText(oi.getOriginCountryCode().toString());
		}

		if (oi.getJointProduction().isSet()) {
			item.addElement("joint_production").addText(oi.getJointProduction().toString());
		}

		if (oi.getCommodityCode().isSet()) {
			item.addElement("commodity_code").addText(oi.getCommodityCode().toString());
		}

		if (oi.getNetcostCode().isSet()) {
			item.addElement("netcost_code").addText(oi.getNetcostCode().toString());
		}

		if (oi.getNetcostBeginDate().isSet()) {
			item.addElement("netcost_begin_date").addText(oi.getNetcostBeginDate().toString());
		}

		if (oi.getNetcostEndDate().isSet()) {
			item.addElement("netcost_end_date").addText(oi.getNetcostEndDate().toString());
		}

		if (oi.getProducerInfoCode().isSet()) {
			item.addElement("producer_info_code").addText(oi.getProducerInfoCode().toString());
		}

		if (oi.getPreferenceCriteriaCode().isSet()) {
			item.addElement("preference_criteria_code").addText(oi.getPreferenceCriteriaCode().toString());
		}

		if (oi.getScheduleBCommodityCode().isSet()) {
			item.addElement("scheduleb_commodity_code").addText(oi.getScheduleBCommodityCode().toString());
		}

		if (oi.getExportTypeCode().isSet()) {
			item.addElement("export_type_code").addText(oi.getExportTypeCode().toString());
		}
	}

	/**
	 * Custom is comprised of "extra" fields that have been attached to the order. Extra in this context means any fields
	 * which may be useful for the customer, but which are not used by this program. These may be a customer id or a reference
	 * comment.
	 * @param flds          A collection of the fields which have been attached and the values associated with the fields.
	 * @param skipList      An array of field names which should be skipped when the custom information is written. This
	 *                      allows a piece of code to use some other special format to write out specific fields. These fields
	 *                      will not be written in the "list" structure, but instead in a different format.
	 * @param parent  A parent element that custom information should be associated with. The specific information will
	 *                      not be under here, but rather under a <custom_fields> element which is a child to the passed element.
	 */
	public void writeCustom(@NotNull ImmutableCollection<? extends CustomField> flds, String[] skipList, boolean exportLabels,
			@NotNull Element parent) throws IOException {
		// skipList must not be null, because Collections.addAll throws on a null array.
		HashSet<String> skipSet = new HashSet<String>();
		Collections.addAll(skipSet, skipList);
		// This element is added before filtering, so it can end up empty when every field is
		// skipped.
		Element customFields = parent.addElement("custom_fields");
		for (CustomField cf : flds) {
			String fieldName = cf.getName().toString();
			if (skipSet.contains(fieldName)) {
				continue;
			}
			// Label fields are recognised only by exact name match against labelCustomNames.
			if (!exportLabels && labelCustomNames.contains(fieldName)) {
				continue;
			}
			customFields.addElement("field").addAttribute("name", fieldName)
					.addText(cf.getValue().toString());
		}
	}

	/**
	 * Writes out a single order (along with the required XML collection header) to a string and returns that string. If an
	 * exception occurs during the serialization a runtime exception appears.
	 *
	 * @param order  The order to be written.
	 * @return The order as a string in the proper XML format.
	 */
	public static String toString(Order order) {
		TrueOrderXmlWriter w = new TrueOrderXmlWriter();
		try {
			w.writeCollectionHeader();
			// The single-order string form always includes label fields.
			w.writeOrder(order, true);
			// Pretty-printed output that includes the XML declaration, since the whole document is
			// written.
			return w.getXML(false);
		} catch(IOException e) {
			throw new RuntimeException("Unable to write XML to memory.", e);
        }
    }

	/**
	 * Writes out the XML to a string which will be pretty printed.
	 * @param compact If the pretty printed XMl should be shortened to remove tabs and newlines for space.
	 * @return A string version of the loaded list of orders.
	 */
	public @NotNull String getXML(boolean compact) throws IOException {
		return getXmlForNode(dom, compact);
	}

	/**
	 * Writes out the XML to a string which will be pretty printed. This is just the root element and does not include the
	 * standard XML header.
	 * @param compact If the pretty printed XMl should be shortened to remove tabs and newlines for space.
	 * @return A string version of the loaded list of orders.
	 */
	public @NotNull String getRootXML(boolean compact) throws IOException {
		// Writes only the root element, without the XML declaration that getXML() emits.
		return getXmlForNode(dom.getRootElement(), compact);
	}


	@NotNull
	String getXmlForNode(@NotNull Node node, boolean compact) throws IOException {
		StringWriter stringWriter = new StringWriter();
		// Compact format drops indentation and newlines; pretty print adds them.
		XMLWriter writer = new XMLWriter(stringWriter,
				compact ? OutputFormat.createCompactFormat() : OutputFormat.createPrettyPrint());
		writer.write(node);
		return stringWriter.toString();
	}
}
