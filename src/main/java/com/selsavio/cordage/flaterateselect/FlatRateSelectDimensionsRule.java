/*
 * Order issue rule that reports an error for a box that has no effective container dimensions
 * while its order's effective ship type is "Flat Rate Select". A box that has dimensions never
 * produces an issue, whatever its ship type.
 */
package com.selsavio.cordage.flaterateselect;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.OrderIssue;
import com.selsavio.cordage.plugins.OrderIssueRule;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderService;

import java.util.List;

public class FlatRateSelectDimensionsRule extends OrderIssueRule<OrderBox> {

	@Override
	protected void collectIssuesFor(OrderBox box, List<OrderIssue> issues) {
		if (CoreOrderBoxService.hasEffectiveContainerDimensions(box))
			return;

		// Only the ship type is checked, so the error is reported even
		// when the Express 1 module is off.
		if (CoreOrderService.getEffectiveShipType(box.getOrder()).equals(DBString.of("Flat Rate Select")))
			issues.add(flatRateSelectRequiresDimensions());
	}

	/**
	 * Built as an error-level issue, so it is reported as an error rather than a warning.
	 */
	private OrderIssue flatRateSelectRequiresDimensions() {
		return OrderIssue.with()
				.error()
				.message("Flat Rate Select requires box dimensions");
	}

}
