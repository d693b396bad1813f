/*
 * Implements PluginUIManager without behavior: a null ad menu item, a login check that returns
 * false, and empty update and void actions.
 */
package com.selsavio.cordage.plugins;

public class CorePluginUIManager implements PluginUIManager {

	@Override
	public IMenuDescriptor getBlatantAdMenuItem() {
		return null;
	}

	@Override
	public boolean checkLogin() {
		return false;
	}

	@Override
	public void updateSelectedOrders() {
	}

	@Override
	public void voidSelectedShipments() {
	}

}
