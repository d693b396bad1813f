/*
 * Holds one lazily created shared provider for the default create-controller factory that each new
 * AccountType copies in its constructor. The factory starts null and stays null until
 * setDefaultAccountCreateControllerFactory is called, so types built before then return null from
 * getAccountCreateController unless given their own factory.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AccountCreateControllerFactoryProvider {

    @Nullable
	private AccountCreateControllerFactory defaultAccountCreateControllerFactory;
    
    @NotNull
	protected static AccountCreateControllerFactoryProvider instance;
	
	@NotNull
	public static synchronized AccountCreateControllerFactoryProvider getInstance() {
		if (instance == null)
			instance = new AccountCreateControllerFactoryProvider();
		return instance;
	}

    @NotNull
    public AccountCreateControllerFactory getDefaultAccountCreateControllerFactory() {
        return defaultAccountCreateControllerFactory;
    }

    public void setDefaultAccountCreateControllerFactory(@NotNull AccountCreateControllerFactory defaultAccountCreateControllerFactory) {
        this.defaultAccountCreateControllerFactory = defaultAccountCreateControllerFactory;
    }
	

}
