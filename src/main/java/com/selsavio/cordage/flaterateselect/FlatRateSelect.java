/*
 * Builds the Flat Rate Select rate for a box. It first looks up the plugin with the fixed id and
 * uses it only if it implements FlatRateSelectShipper and reports itself configured. With such a
 * shipper, its rate gets an order change that sets the ship via and ship type on the order.
 * Without one, a placeholder rate named "Flat Rate Select" is returned instead, and applying it
 * opens the Express1FlatRateSelectHandler rather than changing the order. Any exception is logged
 * and turns into a null result.
 */
package com.selsavio.cordage.flaterateselect;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderChange;
import com.selsavio.cordage.orders.Rate;
import com.selsavio.cordage.orders.ShipType;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class FlatRateSelect {
	public static final String TM_LABEL = "Shipped with Flat Rate Select™";
	public static final String ADD_DIMENSIONS_RATE_COMMENT = "Add dimensions to see rate";

	private static Logger log = Logger.getLogger(FlatRateSelect.class);

	@Nullable
	public static FlatRateSelectShipper getActiveFlatRateSelectShipper() {
		// Returns null when the plugin is absent, of another type, or not configured, so callers
		// cannot tell these cases apart.
		Plugin p = PluginManagerProvider.getInstance().getPluginManager()
				.getPluginInstanceById("Express 1 Shipping Module 1");
		if (p instanceof FlatRateSelectShipper) {
			FlatRateSelectShipper frsShipper = (FlatRateSelectShipper) p;
			if (frsShipper.isFlatRateConfigured())
				return frsShipper;
		}
		return null;
	}

	// Returns the Flat Rate Select rate for the box, or a teaser rate that
	// opens the Express 1 handler when no configured shipper is available.
	@Nullable
	public static Rate createFlatRateSelectRate(final OrderBox orderBox) {
		try {
			FlatRateSelectShipper flatRateSelectShipper = FlatRateSelect.getActiveFlatRateSelectShipper();
			if (flatRateSelectShipper != null) {
				Rate rate = flatRateSelectShipper.getFlatRateSelectRate(orderBox);
				if (rate != null) {
					// The ship type name is read from the rate when the change is applied, not
					// when it is built.
					rate.setOrderChange(new OrderChange() {
						public void applyChange(Object entity) {
							Order order = (Order) entity;
							order.setShipVia(DBString.of("Express 1"));
							order.setShipType(rate.getShipType().getName());
						}
					});
				}
				// A null rate from the shipper is passed through unchanged, without an order
				// change.
				return rate;
			} else {
				Rate teaserRate = new Rate();
				teaserRate.setShipType(new ShipType("Flat Rate Select"));
				teaserRate.setOrderChange(new OrderChange() {
					public void applyChange(Object entity) {
						Order order = (Order) entity;
						// The order is not modified here; applying this rate only opens the
						// handler.
						Express1FlatRateSelectHandlerProvider.getInstance().getExpress1FlatRateSelectHandler().openInMainShell();
					}
				});
				return teaserRate;
			}
		} catch (Exception e) {
			// Failures fall through to the null return below, so callers get null rather than an
			// exception.
			log.error(String.format("Failed to get Flat Rate Select (Cubic) rate for box %s, error message is: %s", orderBox, e.getMessage()), e);
		}

		return null;
	}
}
