/*
 * Builds HTML links that point an order's Ship From address at either a shared settings page or
 * the order's own inspect page.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreLinkHandlerBase {
	/**
	 * Return a link to inspect a field of an order.
	 */
	public static @NotNull
	String getInspectLink(final @NotNull Order o, @NotNull String inspectorPath) {
		// The order's long id fills the inspect prefix. One leading slash is stripped from the
		// path, so "/name:Ship From" and "name:Ship From" give the same link.
		String prefix = String.format("http://app-host.example/core/inspect/%d/", o.getTrueIdLong());
		if (inspectorPath.startsWith("/")) {
			inspectorPath = inspectorPath.substring(1);
		}
		return prefix + inspectorPath;
	}

	public static @NotNull
	String getEffectiveFromAddressLink(@NotNull Order order) {
		return getEffectiveFromAddressLink(order, null);
	}

	public static String getEffectiveFromAddressLink(@NotNull Order order,
			@Nullable String missingField) {

		// The settings page is chosen when CoreOrderService says the order uses the default
		// ship-from address, or when the order carries the _FR_ORIGIN custom field. Otherwise the
		// link goes to the order's inspect page for its Ship From field.
		String link = (CoreOrderService.isUseDefaultShipFromAddress(order)
				|| isFromAddressFrozen(order)) ? "http://app-host.example/core/settings/ship from/current"
				: getInspectLink(order, "name:Ship From");
		if (missingField != null) {
			// missingField is appended exactly as given, without URL encoding.
			link += String.format("?fields=%s", missingField);
		}
		return String.format("<a href=\"%s\">Ship From address</a>", link);
	}

	private static boolean isFromAddressFrozen(@NotNull Order order) {
		return order.hasCustom("_FR_ORIGIN");
	}
}
