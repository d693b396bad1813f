/*
 * Shipping-module UI that adds no behaviour of its own: it hands the given rules to
 * BaseShippingModuleUI and inherits everything else.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.BaseShippingModuleUI;
import com.selsavio.cordage.plugins.ShippingModuleRules;

import org.jetbrains.annotations.NotNull;

public class CoreEndiciaShippingModuleUI extends BaseShippingModuleUI {

	public CoreEndiciaShippingModuleUI(@NotNull ShippingModuleRules shippingModuleRules) {
		super(shippingModuleRules);
	}
}
