/*
 * Collects what is known about one shipment and renders it as an HTML fragment with inline styles:
 * customer, order and tracking numbers, addresses, and either one free-text paragraph or a list of
 * tracking events. fillFromOrder fills from an Order only the fields that are still empty. copy
 * gives an instance whose event list can change apart from the original's. The delivery date and
 * the extra tracking value are optional and appear in the output only when set.
 */
package com.selsavio.cordage.tracking;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLong;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackageTrackingInfo implements Cloneable {
	private DBString
			customerName
			,trackingNumber
			,shipFrom
			,shipTo
			,singleParagraphInformation;
	private DBLong
			orderNumber;
	/**
	 * Both stay null unless set; toString skips a null one.
	 */
	@Nullable private AlternateTrackingInfo alternateTrackingInfo;
	@Nullable private DeliveryDateTime deliveryDateTime;
	/**
	 * Live list returned by getTrackingEventTemplates; its events are rendered in insertion order
	 * when no single paragraph is set.
	 */
	@NotNull
	private ArrayList<TrackingEvent> trackingEventTemplates = new ArrayList<TrackingEvent>();

	/**
	 * Text fields start empty and the order number starts unset, which fillFromOrder relies on to
	 * know what to fill.
	 */
	public PackageTrackingInfo() {
		customerName = DBString.of();
		orderNumber = DBLong.of();
		trackingNumber = DBString.of();
		shipFrom = DBString.of();
		shipTo = DBString.of();
		singleParagraphInformation = DBString.of();
	}

	public DBString getCustomerName() {
		return customerName;
	}

	public void setCustomerName(DBString customerName) {
		this.customerName = customerName;
	}

	public DBLong getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(DBLong orderNumber) {
		this.orderNumber = orderNumber;
	}

	public DBString getTrackingNumber() {
		return trackingNumber;
	}

	public void setTrackingNumber(DBString trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public DBString getShipFrom() {
		return shipFrom;
	}

	public void setShipFrom(DBString shipFrom) {
		this.shipFrom = shipFrom;
	}

	public DBString getShipTo() {
		return shipTo;
	}

	public void setShipTo(DBString shipTo) {
		this.shipTo = shipTo;
	}

	@Override
	@NotNull
	public String toString() {
		StringBuffer html = new StringBuffer();
		html.append("<style type=\"text/css\">");
		html.append("table {font-family: Arial,Verdana;");
		html.append("font-size: 11px;");
		html.append("width: 100%;");
		html.append("text-align: left;");
		html.append("border-style: solid; border-width: 1px; border-color: #000000;}");
		html.append("th {background-color: #EEEECC;}");
		html.append("table.overview th {width: 50%;}");
		html.append("table.events th.status {width: 50%;}");
		html.append("</style>");
		html.append("<table class=\"overview\">");
		html.append("<tr><th>Customer Name:</th>");
		// The customer name is escaped, while the ship-from and ship-to values below go in as
		// stored. Address.toDBString already escapes their parts, and they hold <br /> tags that
		// must stay markup.
		html.append("<td>" + CoreUtil.escapeString(getCustomerName()) + "</td></tr>");
		html.append("<tr><th>Order Number:</th>");
		html.append("<td>" + getOrderNumber().toString() + "</td></tr>");
		html.append("<tr><th>Tracking Number:</th>");
		html.append("<td>" + getTrackingNumber().toString() + "</td></tr>");
		if (deliveryDateTime != null) html.append(deliveryDateTime);
		if (alternateTrackingInfo != null) html.append(alternateTrackingInfo);
		html.append("<tr><th>Ship From</th>");
		html.append("<th>Ship To</th></tr>");
		html.append("<tr><td>" + getShipFrom().toString() + "</td>");
		html.append("<td>" + getShipTo().toString() + "</td></tr>");
		html.append("</tr></table><br><table>");
		// A non-empty paragraph replaces the events table entirely; the events are not rendered in
		// that case.
		if (getSingleParagraphInformation().isNotEmpty()) {
			appendSingeParagraphInformation(html);
		} else {
			html.append(getTrackingEventsString());
		}
		return html.toString();
	}

	private void appendSingeParagraphInformation(@NotNull StringBuffer html) {
		html.append("<table>");
			html.append("<tr>");
				html.append("<th>Information</th>");
			html.append("</tr>");
			html.append("<tr>");
				html.append("<td>");
					html.append(CoreUtil.escapeString(getSingleParagraphInformation()));
				html.append("</td>");
			html.append("</tr>");
		html.append("</table>");
	}

	@NotNull
	private String getTrackingEventsString() {
		StringBuffer toReturn = new StringBuffer();
		toReturn.append("<table class=\"events\">");
		toReturn.append("<tr>");
		toReturn.append("<th class=\"status\">Status</th>");
		toReturn.append("<th>Date</th>");
		toReturn.append("<th>Activity Location</th>");
		toReturn.append("</tr>");

		// Each event's toString output is appended unchanged, in list order; an empty list gives a
		// header row only.
		for (TrackingEvent trackingEvent : getTrackingEventTemplates()) {
			toReturn.append(trackingEvent.toString());
		}

		toReturn.append("</table>");

		return toReturn.toString();
	}

	/**
	 * Appends to the shared list; the same event may be added more than once and will then render
	 * twice.
	 */
	public void addTrackingEventTemplate(TrackingEvent trackingEventTemplate) {
		getTrackingEventTemplates().add(trackingEventTemplate);
	}

	@NotNull
	public ArrayList<TrackingEvent> getTrackingEventTemplates() {
		return trackingEventTemplates;
	}

	public void setSingleParagraphInformation(DBString singleParagraphInformation) {
		this.singleParagraphInformation = singleParagraphInformation;
	}

	public DBString getSingleParagraphInformation() {
		return singleParagraphInformation;
	}

	/**
	 * Object.clone copies the fields shallowly, so the event list is replaced with a new
	 * ArrayList. Adding or removing events on the copy then leaves the original's list intact,
	 * though the events and DBString values are still shared.
	 */
	@NotNull
	public PackageTrackingInfo copy() {
		try {
			PackageTrackingInfo copy = (PackageTrackingInfo) this.clone();
			copy.trackingEventTemplates = new ArrayList<TrackingEvent>(trackingEventTemplates);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	/**
	 * Fills only fields that are still empty, or for the order number not set, so values set
	 * earlier win. Ship-from and ship-to are rendered through Address into their escaped,
	 * multi-line form.
	 */
	public void fillFromOrder(@NotNull Order order) {
		if (getCustomerName().isEmpty()) {
			setCustomerName(order.getEffectiveBillingAddress().getName());
		}
		if (!getOrderNumber().isSet()) {
			setOrderNumber(order.getOrderNumberEffective());
		}
		if (getShipFrom().isEmpty()) {
			setShipFrom(new Address(order.getFromAddress()).toDBString());
		}
		if (getShipTo().isEmpty()) {
			setShipTo(new Address(order.getShippingAddress()).toDBString());
		}
	}

	public void setAlternateTrackingInfo(@Nullable AlternateTrackingInfo alternateTrackingInfo) {
		this.alternateTrackingInfo = alternateTrackingInfo;
	}

	public void setDeliveryDateTime(@Nullable DeliveryDateTime deliveryDateTime) {
		this.deliveryDateTime = deliveryDateTime;
	}

	public AlternateTrackingInfo getAlternateTrackingInfo() {
		return alternateTrackingInfo;
	}

	public DeliveryDateTime getDeliveryDateTime() {
		return deliveryDateTime;
	}
}
