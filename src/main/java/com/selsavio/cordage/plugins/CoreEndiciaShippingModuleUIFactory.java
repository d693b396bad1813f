/*
 * Builds a CoreEndiciaShippingModuleUI from the rules alone. The shipper and account arguments are
 * required by the annotations but are not passed to the UI.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.endicia.CoreEndiciaShippingModuleUI;
import com.selsavio.cordage.registration.accounts.Account;

import org.jetbrains.annotations.NotNull;

public class CoreEndiciaShippingModuleUIFactory implements ShippingModuleUIFactory {

	@Override
	public ShippingModuleUIProvider makeShippingModuleUI(@NotNull Shipper endiciaShipper, @NotNull Account endiciaAccount, @NotNull ShippingModuleRules shippingModuleRules) {
		return new CoreEndiciaShippingModuleUI(shippingModuleRules);
	}

}
