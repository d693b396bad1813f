/*
 * Writes console messages as plain lines to the given stream. Every overload ends in the
 * four-argument addMessage, and ship errors go under the SHIP title with the order put in front.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.Order;

import java.io.PrintStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The message console of the standalone program: prints each message on a line of its own.
 */
public class PrintingMessageConsole implements CoreMessageConsole {

	@NotNull
	private final PrintStream out;

	public PrintingMessageConsole(@NotNull PrintStream out) {
		this.out = out;
	}

	@Override
	public void addMessage(@NotNull String logTitle, @NotNull String header, @Nullable String line, boolean urgent) {
		// urgent is ignored. With logTitle "A", header "B" and line "C" this prints "A: B C"; a
		// null line prints just "A: B".
		out.println(logTitle + ": " + header + (line != null ? " " + line : ""));
	}

	@Override
	public void addMessage(@NotNull String logTitle, @NotNull String header, @Nullable String line) {
		addMessage(logTitle, header, line, false);
	}

	@Override
	public void addShipErrorsMessages(@NotNull Order o, @NotNull List<String> messages) {
		for (String message : messages) {
			addShipErrorMessage(o, message);
		}
	}

	@Override
	public void addShipErrorMessage(@NotNull Order order, String message) {
		addMessage(SHIP, makeOrderMessage(order, message), null);
	}

	@Override
	public String makeOrderMessage(@NotNull Order o, String message) {
		// The order's toString supplies its label.
		return o + ": " + message;
	}
}
