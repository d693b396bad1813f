/*
 * Builds a CoreUPSShippingModuleUI from the rules alone. The shipper and account arguments are
 * marked NotNull but are not passed on.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.upsonline.CoreUPSShippingModuleUI;

import org.jetbrains.annotations.NotNull;

public class CoreUPSShippingModuleUIFactory implements ShippingModuleUIFactory {

	@Override
	public ShippingModuleUIProvider makeShippingModuleUI(@NotNull Shipper upsShipper, @NotNull Account upsAccount, @NotNull ShippingModuleRules shippingModuleRules) {
		return new CoreUPSShippingModuleUI(shippingModuleRules);
	}

}
