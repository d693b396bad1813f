/*
 * Wraps an Order to expose SmartPost data. The manifest id lives in the order's custom fields
 * under ORDER_MANIFEST_ID and is read and written through a property accessor that converts it to
 * DBString. The customer order number is simply the order's own id.
 */
package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.orders.CustomPropertyAccessor;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.Nullable;

public class SmartPostOrder {

	private Order self;
	/**
	 * Key for storing the SmartPost manifest id in order Custom fields
	 */
	public static final String ORDER_MANIFEST_ID = "SMARTPOST_MANIFEST_ID";

	PropertyAccessor<DBString> manifestId =
		new CustomPropertyAccessor(ORDER_MANIFEST_ID)
		.withConversionTo(DBString.class);

	public SmartPostOrder(Order order) {
		self = order;
	}

	@Nullable
	public DBString getManifestId() {
		return manifestId.getValue(self);
	}

	public void setManifestId(DBString manifestId) {
		this.manifestId.setValue(self, manifestId);
	}

	public String getCustomerOrderNumber() {
		return self.getId();
	}
}
