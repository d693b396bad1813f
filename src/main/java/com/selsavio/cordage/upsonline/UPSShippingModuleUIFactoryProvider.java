/*
 * Holds one lazily created, process-wide provider of the UPS shipping module UI factory. The
 * factory starts as a CoreUPSShippingModuleUIFactory and can be replaced through the setter.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.plugins.CoreUPSShippingModuleUIFactory;

import org.jetbrains.annotations.NotNull;

public class UPSShippingModuleUIFactoryProvider {
	protected static @NotNull
	UPSShippingModuleUIFactoryProvider instance;

	public static synchronized @NotNull
	UPSShippingModuleUIFactoryProvider getInstance() {
		// Creation is synchronized, so concurrent first calls create only one instance.
		if (instance == null) {
			instance = new UPSShippingModuleUIFactoryProvider();
		}
		return instance;
	}

	private @NotNull
	CoreUPSShippingModuleUIFactory upsShippingModuleUIFactory = new CoreUPSShippingModuleUIFactory();

	public @NotNull
	CoreUPSShippingModuleUIFactory getUPSShippingModuleUIFactory() {
		return upsShippingModuleUIFactory;
	}

	public void setUPSShippingModuleUIFactory(final @NotNull CoreUPSShippingModuleUIFactory upsShippingModuleUIFactory) {
		this.upsShippingModuleUIFactory = upsShippingModuleUIFactory;
	}
}
