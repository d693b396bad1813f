/*
 * Gives the module's user interface the base shipping-module UI behaviour, configured only by the
 * shipping rules passed in.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.plugins.BaseShippingModuleUI;
import com.selsavio.cordage.plugins.ShippingModuleRules;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesShipModuleUI extends BaseShippingModuleUI {

	public PitneyBowesShipModuleUI(@NotNull final ShippingModuleRules shippingModuleRules) {
		super(shippingModuleRules);
	}
}
