/*
 * Holds a replaceable DefaultPluginUIFactory behind a lazily created, process-wide provider.
 * getInstance synchronizes on the class, so only one provider is ever built.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;

public class DefaultPluginUIFactoryProvider {

	private static DefaultPluginUIFactoryProvider instance;

	@NotNull
	public static synchronized DefaultPluginUIFactoryProvider getInstance() {
		if (instance == null) {
			instance = new DefaultPluginUIFactoryProvider();
		}

		return instance;
	}

	@NotNull
	private DefaultPluginUIFactory shippingModuleUIFactory = new DefaultPluginUIFactory();

	public DefaultPluginUIFactory getShippingModuleUIFactory() {
		return shippingModuleUIFactory;
	}

	/**
	 * The provider is shared, so swapping the factory affects every later caller of
	 * getShippingModuleUIFactory.
	 */
	public void setShippingModuleUIFactory(@NotNull DefaultPluginUIFactory shippingModuleUIFactory) {
		this.shippingModuleUIFactory = shippingModuleUIFactory;
	}
}
