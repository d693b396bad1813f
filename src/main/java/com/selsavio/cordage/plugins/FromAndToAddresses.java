/*
 * Mutable pair of sender and recipient StampsAddress values. Both stay null until their setters
 * are called.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.stamps.ws.StampsAddress;

public class FromAndToAddresses {
	private StampsAddress fromAddress;
	private StampsAddress toAddress;
	
	public StampsAddress getFromAddress() {
		return fromAddress;
	}
	public StampsAddress getToAddress() {
		return toAddress;
	}
	public void setFromAddress(StampsAddress fromAddress) {
		this.fromAddress = fromAddress;
	}
	public void setToAddress(StampsAddress toAddress) {
		this.toAddress = toAddress;
	}
	
}
