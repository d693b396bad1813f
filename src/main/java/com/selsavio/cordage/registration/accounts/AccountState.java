/*
 * Lists account states, each carrying the text getMessage returns; Account.getState returns
 * NOT_AVAILABLE.
 */
package com.selsavio.cordage.registration.accounts;

public enum AccountState {
	
	NOT_AVAILABLE("Not Available"), 
	UPDATING("Updating..."),
	UPDATED("Ok"),
	ERROR("Error");

	private String message;

	AccountState(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
