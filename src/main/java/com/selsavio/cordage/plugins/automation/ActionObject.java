package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an object on which an action can operate.
 *
 */
public interface ActionObject {

	@NotNull
	Object getObject();

	/**
	 * Null when the object is not attached to an order, as ActionOrderBox and ActionOrderItem can
	 * return.
	 */
	@Nullable
	Long getOrderId();

	@NotNull
	OrderBox[] getBoxes();

	@NotNull
	OrderItem[] getItems();
}
