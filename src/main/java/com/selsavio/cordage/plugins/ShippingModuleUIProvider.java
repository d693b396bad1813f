package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.tracking.TrackingInformationProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Determines the ShippingModule UI objects that this ShippingModule uses
 *
 */
public interface ShippingModuleUIProvider {

	/**
	 * Shows the settings screen specific to this plugin
	 *
	 * @param mod	The shipping module to open settings for
	 */
	public void showSettingsView(@NotNull ShippingModule mod);

	/**
	 * Display the shipping information screen, with data from the given order
	 *
	 * @param order		The order
	 */
	public void reportShippingActivity(@NotNull Order order);

	/**
	 * Display the shipping information screen
	 *
	 * @param orderID		The order ID
	 */
	public void reportShippingDone(Long orderID);

	/**
	 * Check that the given order is ready for shipping.  This method will NOT actually ship the order.
	 * This method may raise UI alerts on the error that occurs.
	 *
	 * @param order The order to be inspected.
	 * @return <code>true</code> if the order can be shipped, <code>false</code>, if it cannot
	 * @throws ShippingModuleGeneralImpossibilityException The order cannot be validly shipped, and this cannot be fixed by a subsequent retry of the operation
	 */
	public boolean verifyAndMakeWarnings(@NotNull Order order) throws ShippingModuleGeneralImpossibilityException;

	/**
	 * Allows the ShippingModule to generate warnings.
	 *
	 * @param order		The model for which to generate the warnings data
	 * @return A list of warnings
	 */
	public List<OrderIssue> getIssues(@NotNull Order order);

	/**
	 * Returns the OrderIssueRule objects that this shipping module can generate.
	 *
	 * @return A list of OrderIssueRules
	 */
	public List<OrderIssueRule> getOrderIssueRules();

	/**
	 * Show a "Buy Postage" dialog
	 */
	public void openBuyPostageDialog();

	/**
	 * Show the specified tracking window
	 *
	 * @param trackingNumbers array of tracking numbers
	 * @param orders array of order PKs - can be <code>null</code>
	 * @param trackingInformationProvider Provider of tracking information to display
	 */
	default void showTrackingWindow(final String[] trackingNumbers, final Long[] orders, final TrackingInformationProvider trackingInformationProvider) {
		// Nothing to do by default
	}

	/**
	 * Show the specified tracking window
	 *
	 * @param theirCode array of tracking numbers
	 * @param orders array of order PKs - can be <code>null</code>
	 */
	public void showTrackingWindow(String[] theirCode, Long[] orders);

	/**
	 * Abstract like openBuyPostageDialog, so every implementation has to supply both; nothing in
	 * this interface ties one to the other.
	 */
	public void showBuyPostageDialog();

	/**
	 * Takes no arguments and returns nothing, so an implementation has to work out which reports
	 * to reprint from its own state.
	 */
	public void reprintCloseShipDayReports();

	/**
	 * Unlike verifyAndMakeWarnings, this takes no order, returns no result and declares no checked
	 * exception, so a failure can only surface through the UI or an unchecked exception.
	 */
	public void validateShipment();
}
