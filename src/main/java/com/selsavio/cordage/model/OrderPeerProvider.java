/*
 * Holds one process-wide order peer, created lazily and starting as a CoreOrderPeer; setOrderPeer
 * replaces it for all later getOrderPeer callers.
 */
package com.selsavio.cordage.model;

import org.jetbrains.annotations.NotNull;

public class OrderPeerProvider {
	@NotNull
	private OrderPeerInterface orderPeer = new CoreOrderPeer();

	@NotNull
	protected static OrderPeerProvider instance;

	@NotNull
	public synchronized static OrderPeerProvider getInstance() {
		if (instance == null) {
			instance = new OrderPeerProvider();
		}

		return instance;
	}

	@NotNull
	public OrderPeerInterface getOrderPeer() {
		return orderPeer;
	}

	public void setOrderPeer(@NotNull OrderPeerInterface orderPeer) {
		this.orderPeer = orderPeer;
	}
}
