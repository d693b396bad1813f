/*
 * Lazily creates one shared provider on the first getInstance call, and that provider eagerly
 * creates a CoreNetworkManager that callers can replace.
 */
package com.selsavio.cordage.network;

import org.jetbrains.annotations.NotNull;

public class NetworkManagerProvider {
	@NotNull
	private CoreNetworkManager networkManager = new CoreNetworkManager();
	@NotNull
	protected static NetworkManagerProvider instance;


	@NotNull
	public static synchronized NetworkManagerProvider getInstance() {

		// Class-level synchronization keeps two concurrent first calls from each creating their
		// own instance.
		if(instance == null) instance = new NetworkManagerProvider();

		return instance;
	}

	@NotNull
	public CoreNetworkManager getNetworkManager() {

		return networkManager;
	}

	public void setNetworkManager(
			@NotNull CoreNetworkManager networkManager)
	{

		this.networkManager = networkManager;
	}
}
