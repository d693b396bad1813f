/*
 * Stores and reads per-plugin settings in the shared Preferences, keyed by the plugin's debug name
 * and a setting key. Both accessors synchronize on this object. getSelectedOrders returns an empty
 * array.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.orders.AccessException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoreModuleProgramInterface {

	@NotNull
	public long[] getSelectedOrders() throws AccessException {
		return new long[0];
	}

	public synchronized void setSetting(@NotNull Plugin module, @NotNull String key, String value) {
		Preferences.getInstance().setModuleValue(module.getDebugName(), key, value);
	}

	@Nullable
	public synchronized String getSetting(@NotNull Plugin module, @Nullable String key) {
		// getSetting rejects a null key and a plugin without a debug name with exceptions instead
		// of querying Preferences.
		if (key == null) {
			throw new IllegalArgumentException("Key is null.");
		}

		String identifier = module.getDebugName();
		if (identifier == null) {
			throw new IllegalStateException("Module " + module.getName() + " has no debug name.");
		}

		return Preferences.getInstance().getModuleValue(identifier, key);
	}
}
