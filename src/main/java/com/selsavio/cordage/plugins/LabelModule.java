package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.util.UnformattedImage;

import org.jetbrains.annotations.NotNull;

/**
 * Plugin that renders one label per box piece. makeLabel never returns null: missing data throws
 * IncompleteDataException, and verifyAndMakeWarnings is the order-level pre-check.
 */
public abstract class LabelModule extends Plugin {

	/**
	 * Create a label for the given box and piece index.
	 * 
	 * @param box
	 *            The given box.
	 * 
	 * @param pieceIndex
	 *            The piece of the given box.
	 * 
	 * @return A label image.
	 * 
	 * @throws IncompleteDataException
	 *             If there isn't enough data to create a label.
	 */
	@NotNull
	public abstract UnformattedImage makeLabel(@NotNull OrderBox box,
			int pieceIndex) throws IncompleteDataException;

	/**
	 * If there are any reasons that this module can't label the given order, it
	 * warns the user or throws an exception.
	 * 
	 * @param order
	 *            The order to check.
	 * 
	 * @return True if all is good, false if there is data to cause the warning.
	 * 
	 * @throws ShippingModuleGeneralImpossibilityException
	 *             If something that should be there isn't.
	 */
	public abstract boolean verifyAndMakeWarnings(final Order order)
			throws ShippingModuleGeneralImpossibilityException;

	public abstract String getLabelTypeIdentifier();
}
