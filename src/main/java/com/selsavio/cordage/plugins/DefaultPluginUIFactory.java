/*
 * Returns a fresh CorePluginUIManager on every call, whatever plugin is passed in.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;

public class DefaultPluginUIFactory {

	@NotNull
	public PluginUIManager makePluginUI(@NotNull Plugin plugin) {
		return new CorePluginUIManager();
	}


}
