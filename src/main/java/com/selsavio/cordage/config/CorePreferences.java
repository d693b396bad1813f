/*
 * Default preference values: no ship origin, not residential by default, and a fixed SQL quote
 * string.
 */
package com.selsavio.cordage.config;

import com.selsavio.orders.OriginDefinition;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CorePreferences {
	
	public static final String PreferenceDidChangeNotification = "PreferenceDidChangeNotification";
	
	public @Nullable OriginDefinition getActiveShipOrigin() {
		return null; 
	}
	
	public @NotNull Boolean isImportAsResidentalByDefault() {
		return false; 
	}

	public @NotNull String getSqlQuoteChar() {
		// Returns two single-quote characters, not one.
		return "''";
	}
	
}
