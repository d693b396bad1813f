/*
 * Registers the order fields that can be printed as the order number on a packing slip. Each
 * constant wraps an order FieldDescription and takes that description's display name as its label.
 * The `all` list is declared before the constants so that it already exists when each constructor
 * adds itself. Moving it below them would make those add calls fail during class initialization.
 */
package com.selsavio.orders;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.Option;
import com.selsavio.cordage.util.OptionList;

import org.jetbrains.annotations.NotNull;

public class PackingSlipOrderNumber extends Option {
	@NotNull
	public static OptionList all = new OptionList();
	@NotNull
	public static PackingSlipOrderNumber PRIMARY_ID = new PackingSlipOrderNumber(OrderFieldDescriptions.getPrimaryIdFieldDescription(), "PRIMARY_ID");
	@NotNull
	public static PackingSlipOrderNumber ORDER_NUMBER = new PackingSlipOrderNumber(OrderFieldDescriptions.getOrderNumberStringFieldDescription(), "ORDER_NUMBER");
	@NotNull
	public static PackingSlipOrderNumber PO_NUMBER = new PackingSlipOrderNumber(OrderFieldDescriptions.getPoNumberFieldDescription(), "PO_NUMBER");
	@NotNull
	public static PackingSlipOrderNumber REFERENCE_1 = new PackingSlipOrderNumber(OrderFieldDescriptions.getReference1FieldDescription(), "REFERENCE_1");
	@NotNull
	public static PackingSlipOrderNumber REFERENCE_2 = new PackingSlipOrderNumber(OrderFieldDescriptions.getReference2FieldDescription(), "REFERENCE_2");

	private FieldDescription fieldDescription;
	public PackingSlipOrderNumber(@NotNull FieldDescription fieldDescription, String code) {
		super(fieldDescription.getDisplayName(), code);
		this.fieldDescription = fieldDescription;
		all.add(this);
	}

	public String getValueFor(Order o) {
		// Reads the value through the description's accessor. String.valueOf turns a null value
		// into the text "null".
		return String.valueOf(fieldDescription.getAccessor().getValue(o));
	}
}
