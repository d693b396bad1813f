/*
 * Builds a CoreShippingModuleUI from the rules alone. Shipper and account may be null here, unlike
 * in the other factories, which mark them NotNull.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.registration.accounts.Account;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultShippingModuleUIFactory implements ShippingModuleUIFactory {

	@Override
	public ShippingModuleUIProvider makeShippingModuleUI(@Nullable Shipper shipper, @Nullable Account account, @NotNull ShippingModuleRules shippingModuleRules) {
		return new CoreShippingModuleUI(shippingModuleRules);
	}

}
