/*
 * Wraps one order box as an action object: its only box is itself, its items are the box's items,
 * and its order id comes from the box's order.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import org.jetbrains.annotations.NotNull;

/**
 * Represents an order box as ActionObject.
 *
 */
public class ActionOrderBox implements ActionObject {

	@NotNull private OrderBox self;

	public ActionOrderBox(@NotNull OrderBox box) {
		this.self = box;
	}

	@Override
	public OrderBox getObject() {
		return self;
	}

	@Override
	public Long getOrderId() {
		Order o = self.getOrder();
		// Returns null when the box has no order, so callers must handle a missing id.
		if (o != null) return o.getTrueIdLong();
		return null;
	}

	@Override
	public OrderBox[] getBoxes() {
		return new OrderBox[] { self };
	}

	@Override
	public OrderItem[] getItems() {
		return self.getItems();
	}
}
