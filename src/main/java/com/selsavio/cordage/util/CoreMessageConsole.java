/*
 * Declares a message console that files entries under a log title, each with a header, an optional
 * line and an urgency flag. It also offers helpers for an order's shipping errors. The three
 * strings are title values, and HEIGHT is a fixed constant.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.Order;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoreMessageConsole {

	public static final String SHIP = "Shipping Warnings";
	public static final String EXPORT = "Export Warnings";
	public static final String OTHER = "Other Messages";
	public static final int HEIGHT = 300;

	void addMessage(@NotNull String logTitle, @NotNull String header,
			@Nullable String line, boolean urgent);

	void addMessage(@NotNull String logTitle, @NotNull String header,
			@Nullable String line);

	void addShipErrorsMessages(@NotNull Order o, @NotNull List<String> messages);

	void addShipErrorMessage(@NotNull Order order, String message);

	String makeOrderMessage(@NotNull Order o, String message);

}
