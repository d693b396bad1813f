/*
 * Views a producer's contact details as part of an order: the tax ID is read and written in one
 * custom field of the order, and the address is an OrderAddressAsPart over that order's custom
 * fields under the UPS_INTL_CONTACTS_PRODUCER_ prefix.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressAsPart;

import org.jetbrains.annotations.NotNull;

/**
 * Producer contact details, kept in the order's custom fields.
 *
 */
public class Producer {
	public static final String INTL_CONTACTS_PRODUCER_TAXID = "UPS_INTL_CONTACTS_PRODUCER_TAXID";

	private Order order;
	private OrderAddress address;
	
	public Producer(Order order) {
		this.order = order;
		// The tax ID key starts with this same prefix.
		address = new OrderAddressAsPart(order, "UPS_INTL_CONTACTS_PRODUCER_");
	}
	
	public OrderAddress getAddress() {
		return address;
	}
	
	@NotNull
	public DBString getTaxIdentificationNumber() {
		return DBString.of(order.getCustom(INTL_CONTACTS_PRODUCER_TAXID));
	}
	
	public void setTaxIdentificationNumber(DBString taxIdentificationNumber) {
		order.setCustom(INTL_CONTACTS_PRODUCER_TAXID, taxIdentificationNumber.toString(null));
	}
	
	/**
	 * The producer counts as empty only when both the tax ID and the address are empty.
	 */
	public boolean isEmpty() {
		return getTaxIdentificationNumber().isEmpty() && getAddress().isEmpty();
	}
	
	public boolean isNotEmpty() {
		return !isEmpty();
	}
}
