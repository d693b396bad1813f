/*
 * Carries the program and plugin version strings in public fields; no message is passed to the
 * superclass.
 */
package com.selsavio.cordage.plugins;

public class InvalidPluginException extends Exception {
	public String programVersion;
	public String pluginVersion;

	public InvalidPluginException(String programVersion, String pluginVersion) {
		this.programVersion = programVersion;
		this.pluginVersion = pluginVersion;
	}
}
