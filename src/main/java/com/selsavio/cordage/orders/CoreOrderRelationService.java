/*
 * Resolves the endpoints of an OrderRelation, filling missing unique ids from the linked parent or
 * child order and storing them on the relation.
 */
package com.selsavio.cordage.orders;

import com.selsavio.cordage.model.OrderPeerProvider;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreOrderRelationService {

	@Nullable
	public static String getEffectiveFromUniqueId(@NotNull final OrderRelation orderRelation) {
		final Order parent = orderRelation.getParent();

		// The derived id is written back into the relation, so later calls return the stored
		// value; with neither an id nor a parent, the result is null.
		if (orderRelation.getFromUniqueId() == null && parent != null) {
			orderRelation.setFromUniqueId(
					CoreOrderService.getEffectiveUniqueId(parent).toString(null)
			);
		}

		return orderRelation.getFromUniqueId();
	}

	@Nullable
	public static String getEffectiveToUniqueId(@NotNull final OrderRelation orderRelation) {
		final Order child = orderRelation.getChild();

		if (orderRelation.getToUniqueId() == null && child != null) {
			orderRelation.setToUniqueId(CoreOrderService.getEffectiveUniqueId(child).toString(null));
		}

		return orderRelation.getToUniqueId();
	}

	@Nullable
	public static Order getEffectiveChild(@NotNull final OrderRelation orderRelation) {
		Order child = orderRelation.getChild();

		// With no loaded child, the order is looked up through the order peer by the stored or
		// derived to-id.
		if (child == null) {
			child = OrderPeerProvider.getInstance().getOrderPeer()
					.lookupByUniqueId(
							getEffectiveToUniqueId(orderRelation)
					);
		}

		return child;
	}

}
