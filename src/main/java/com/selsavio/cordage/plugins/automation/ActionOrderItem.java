/*
 * Wraps one order item as an action object. The order id is reached through the item's box and
 * then that box's order, and both boxes and items are one-element arrays.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an order item as ActionObject.
 *
 */
public class ActionOrderItem implements ActionObject {

	@NotNull private OrderItem self;

	public ActionOrderItem(@NotNull OrderItem item) {
		this.self = item;
	}

	@Override
	@NotNull
	public OrderItem getObject() {
		return self;
	}

	@Override
	@Nullable
	public Long getOrderId() {
		// Either link can be missing; a missing box or a missing order both give null.
		OrderBox box = self.getBox();
		if (box != null) {
			Order o = box.getOrder();
			if (o != null) return o.getTrueIdLong();
		}
		return null;
	}

	@Override
	@NotNull
	public OrderBox[] getBoxes() {
		// Places whatever getBox returns into a one-element array without checking it.
		return new OrderBox[] { self.getBox() };
	}

	@Override
	@NotNull
	public OrderItem[] getItems() {
		return new OrderItem[] { self };
	}
}
