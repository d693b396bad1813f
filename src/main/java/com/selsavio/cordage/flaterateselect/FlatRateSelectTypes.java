/*
 * Shared Flat Rate Select ship type whose order change sets ship via "Express 1" and copies this
 * type's name onto the order.
 */
package com.selsavio.cordage.flaterateselect;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderChange;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.util.dbtypes.DBString;

public class FlatRateSelectTypes {

	public static ShipType FLAT_RATE_SELECT =
		new ShipType("Flat Rate Select").
			setOrderChange(new OrderChange() {
				// FLAT_RATE_SELECT is read only when the change runs, after the field is assigned,
				// so the self-reference is not null.
				public void applyChange(Object entity) {
					Order order = (Order)entity;
					order.setShipVia(DBString.of("Express 1"));
					order.setShipType(FLAT_RATE_SELECT.getName());
				}
			});
}
