/*
 * Holds one lazily created, process-wide UPSPluginUIFactoryProvider whose DefaultPluginUIFactory
 * can be replaced through the setter. getInstance creates the instance under the class lock on
 * first use. reset drops it, so the next call builds a new provider with a fresh default factory
 * and discards any factory set before.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.plugins.DefaultPluginUIFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSPluginUIFactoryProvider
{
	@Nullable
	protected static UPSPluginUIFactoryProvider instance;
	@NotNull
	private DefaultPluginUIFactory pluginUIFactory;

	public UPSPluginUIFactoryProvider()
	{
		pluginUIFactory = new DefaultPluginUIFactory();
	}

	@NotNull
	public static synchronized UPSPluginUIFactoryProvider getInstance()
	{
		if(instance == null)
		{
			instance = new UPSPluginUIFactoryProvider();
		}
		return instance;
	}

	public static void reset()
	{
		instance = null;
	}

	@NotNull
	public DefaultPluginUIFactory getPluginUIFactory()
	{
		return pluginUIFactory;
	}

	public void setPluginUIFactory(@NotNull DefaultPluginUIFactory pluginUIFactory)
	{
		this.pluginUIFactory = pluginUIFactory;
	}
}
