/*
 * Lazily creates one shared provider holding a replaceable CoreModuleProgramInterface; callers
 * reach the current interface through getInstance, and the setter swaps it for every later caller.
 */
package com.selsavio.cordage.plugins;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton holder for the module program interface.
 */
public class ModuleProgramInterfaceProvider
{
	@NotNull protected CoreModuleProgramInterface moduleProgramInterface = new CoreModuleProgramInterface();
	@NotNull protected static ModuleProgramInterfaceProvider instance;
	
	@NotNull
	public static synchronized ModuleProgramInterfaceProvider getInstance()
	{
	    // The static synchronized method makes the first concurrent callers share one provider.
	    if (instance == null)
	    {
	    	instance = new ModuleProgramInterfaceProvider();
	    }
	    return instance;
	}
	
	@NotNull
	public CoreModuleProgramInterface getModuleProgramInterface()
	{
		return moduleProgramInterface;
	}
	public void setModuleProgramInterface(@NotNull CoreModuleProgramInterface moduleProgramInterface)
	{
		this.moduleProgramInterface = moduleProgramInterface;
	}
}
