/*
 * Keeps one shared orders manager behind a lazily created singleton: getInstance builds the
 * provider on its first call under the class lock, the constructor creates a fresh manager, and
 * setOrderManager can swap in another.
 */
package com.selsavio.cordage.fedexsmartpost;

import org.jetbrains.annotations.NotNull;

public class FedExSmartpostOrdersManagerProvider {

	@NotNull
	private FedExSmartpostOrdersManager orderManager;

	protected static @NotNull FedExSmartpostOrdersManagerProvider instance;

	public synchronized static @NotNull FedExSmartpostOrdersManagerProvider getInstance() {
		if(instance == null) instance = new FedExSmartpostOrdersManagerProvider();
		return instance;
	}

	public FedExSmartpostOrdersManagerProvider() {
		orderManager = new FedExSmartpostOrdersManager();
	}


	public @NotNull FedExSmartpostOrdersManager getOrderManager() {
		return orderManager;
	}

	public void setOrderManager(@NotNull FedExSmartpostOrdersManager orderManager) {
		this.orderManager = orderManager;
	}
}
