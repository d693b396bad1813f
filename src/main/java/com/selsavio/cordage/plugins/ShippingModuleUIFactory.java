/*
 * Contract for building a shipping module's UI provider from optional shipper and account settings
 * and the module's rules.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.registration.accounts.Account;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ShippingModuleUIFactory {
	ShippingModuleUIProvider makeShippingModuleUI(@Nullable Shipper shipperConfig, @Nullable Account accountConfig, @NotNull ShippingModuleRules uiRules);
}
