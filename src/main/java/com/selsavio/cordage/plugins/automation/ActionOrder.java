/*
 * Wraps an order primary key as an action object. Each request for boxes or items looks the order
 * up again in the shared order buffer.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.data.CoreOrderBuffer;
import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an order as ActionObject.
 *
 */
public class ActionOrder implements ActionObject {

	@NotNull private long id;

	public ActionOrder(long id) {
		this.id = id;
	}

	@Override
	@NotNull
	public Long getObject() {
		// The primitive id is autoboxed, so the getter never returns null.
		return id;
	}

	@Override
	public Long getOrderId() {
		return id;
	}

	@Override
	@NotNull
	public OrderBox[] getBoxes() {
		CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();
		// Fetched on every call rather than cached, so the result follows the buffer's current
		// state; an id missing from the buffer yields an empty array rather than null.
		Order o = ob.getOrderByPK(id);
		if (o != null) return o.getBoxes();
		return new OrderBox[0];
	}

	@Override
	@NotNull
	public OrderItem[] getItems() {
		CoreOrderBuffer ob = OrderBufferProvider.getInstance().getOrderBuffer();
		Order o = ob.getOrderByPK(id);
		if (o != null) return o.getItems();
		return new OrderItem[0];
	}
}
