/*
 * Holds a replaceable DefaultShippingModuleUIFactory behind a lazily created singleton. Its
 * class-synchronized getInstance ensures that one provider is shared by all callers.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;

public class DefaultShippingModuleUIFactoryProvider {

	private static DefaultShippingModuleUIFactoryProvider instance;

	@NotNull
	public static synchronized DefaultShippingModuleUIFactoryProvider getInstance() {
		if (instance == null) {
			instance = new DefaultShippingModuleUIFactoryProvider();
		}

		return instance;
	}

	@NotNull
	private DefaultShippingModuleUIFactory shippingModuleUIFactory = new DefaultShippingModuleUIFactory();

	@NotNull
	public DefaultShippingModuleUIFactory getShippingModuleUIFactory() {
		return shippingModuleUIFactory;
	}

	/**
	 * Replacing the factory changes what every later getShippingModuleUIFactory caller receives,
	 * because the provider is shared process-wide.
	 */
	public void setShippingModuleUIFactory(@NotNull DefaultShippingModuleUIFactory shippingModuleUIFactory) {
		this.shippingModuleUIFactory = shippingModuleUIFactory;
	}

}
