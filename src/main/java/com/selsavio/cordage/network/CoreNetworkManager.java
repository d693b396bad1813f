/*
 * Holds the current node's identifier as one mutable string, read and replaced through a getter
 * and setter.
 */
package com.selsavio.cordage.network;

import org.jetbrains.annotations.NotNull;

public class CoreNetworkManager {
	@NotNull
	private String currentNodeId;

	@NotNull
	public String getCurrentNodeId() {

		return currentNodeId;
	}

	public void setCurrentNodeId(
			@NotNull String currentNodeId)
	{

		this.currentNodeId = currentNodeId;
	}
}
