/*
 * Holds one process-wide Preferences reference behind a lazily created singleton; the reference is
 * null until setPreferences is called and can be cleared again with null.
 */
package com.selsavio.cordage.config;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreferencesProvider {
	
	@Nullable
	private Preferences preferences;
	private @NotNull static PreferencesProvider instance;
	
	public static synchronized @NotNull PreferencesProvider getInstance() {
		if (instance == null)
			instance = new PreferencesProvider();
		return instance;
	}
	
	@Nullable
	public Preferences getPreferences() {
		return preferences;
	}
	
	public void setPreferences(@Nullable Preferences preferences) {
		this.preferences = preferences;
	}
	
}
