/*
 * Default concrete shipping module UI that keeps the base class's issue checking and gives empty
 * bodies to the UI hooks. The showTrackingWindow overload without a provider still throws here,
 * because only the overload with a provider is overridden.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.tracking.TrackingInformationProvider;

import org.jetbrains.annotations.NotNull;

public class CoreShippingModuleUI extends BaseShippingModuleUI {

	public CoreShippingModuleUI(@NotNull ShippingModuleRules shippingModuleRules) {
		super(shippingModuleRules);
	}

	@Override
	public void showSettingsView(ShippingModule module) {
	}

	@Override
	public void reportShippingActivity(Order o) {
	}

	@Override
	public void reportShippingDone(Long trueid) {
	}

	@Override
	public void showBuyPostageDialog() {
	}

	@Override
	public void showTrackingWindow(String trackingNumbers[], Long orders[], TrackingInformationProvider trackingInformationProvider) {
	}

}
