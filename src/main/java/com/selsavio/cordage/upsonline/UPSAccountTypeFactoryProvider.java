/*
 * Holds one shared CoreAccountTypeFactory for UPS account types, created on the first
 * getInstance() call. By default the factory builds a plain AccountType from a name and two icon
 * paths.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.plugins.CoreAccountTypeFactory;
import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UPSAccountTypeFactoryProvider {

	@NotNull private CoreAccountTypeFactory accountTypeFactory;

	{
		// The instance initializer installs the default factory, so the getter returns it until
		// setUPSAccountTypeFactory() replaces it.
		accountTypeFactory = new CoreAccountTypeFactory() {
			@Override
			public AccountType makeAccountType(@NotNull String name,
					@NotNull String smallIconPath, @NotNull String mediumIconPath) {
				return new AccountType(name, smallIconPath, mediumIconPath);
			}
		};
	}

	@Nullable protected static UPSAccountTypeFactoryProvider instance;

	/**
	 * UPSAccountTypeFactoryProvider is lazily-instantiated and thread-safe
	 */
	@NotNull
	public synchronized static UPSAccountTypeFactoryProvider getInstance() {
		if (instance == null) {
			instance = new UPSAccountTypeFactoryProvider();
		}
		return instance;
	}

	@NotNull
	public CoreAccountTypeFactory getUPSAccountTypeFactory() {
		return accountTypeFactory;
	}
	
	/**
	 * Because getInstance() hands out the same object, a replacement affects every later caller.
	 */
	public void setUPSAccountTypeFactory(@NotNull CoreAccountTypeFactory accountTypeFactory) {
		this.accountTypeFactory = accountTypeFactory;
	}

}
