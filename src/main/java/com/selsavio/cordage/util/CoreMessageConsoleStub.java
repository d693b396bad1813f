/*
 * Implements the message console with methods that do nothing: every message is dropped and
 * makeOrderMessage always returns an empty string, so callers get neither output nor errors.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.Order;

import java.util.List;

public class CoreMessageConsoleStub implements CoreMessageConsole {
	@Override
	public void addMessage(String logTitle, String header, String line,
			boolean urgent) {

	}

	@Override
	public void addMessage(String logTitle, String header, String line) {

	}

	@Override
	public void addShipErrorsMessages(Order o, List<String> messages) {

	}

	@Override
	public void addShipErrorMessage(Order order, String message) {

	}

	@Override
	public String makeOrderMessage(Order o, String message) {
		return "";
	}

}
