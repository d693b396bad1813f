/*
 * Describes one kind of account: its name, sort order, the settings keys under which Account
 * stores username and password, and the factories that build its create and settings controllers.
 * The constructor copies the default create factory and builds an image manager from the shared
 * providers at that moment, so later changes to those providers do not reach existing types. The
 * fluent setters return this so a type can be configured in one chained expression, and
 * getShippingModule finds the loaded module whose own type has the same name.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.ShippingModule;

import org.jetbrains.annotations.NotNull;

public class AccountType {

    private final String name;
    private int order;
    private String usernamePropertyName;
    private String passwordPropertyName;
    private AccountCreateControllerFactory accountCreateControllerFactory;
    private AccountSettingsControllerFactory accountSettingsControllerFactory;
    private AccountTypeImageManager imageManager;

    public AccountType(@NotNull String name, String smallIconPath, String mediumIconPath) {
        this.name = name;
        accountCreateControllerFactory = AccountCreateControllerFactoryProvider.getInstance().getDefaultAccountCreateControllerFactory();
        imageManager = AccountTypeImageManagerFactoryProvider.getInstance().getAccountTypeImageManagerFactory()
            .makeAccountTypeImageManager(smallIconPath, mediumIconPath);
	}

	@NotNull
	public String getName() {
		return name;
	}

	/**
	 * True whenever a username key is set, whatever the password key is.
	 */
	public boolean hasUsernameAndPassword() {
		return getUsernamePropertyName() != null;
	}

    public AccountType setUsernamePropertyName(String usernamePropertyName) {
        this.usernamePropertyName = usernamePropertyName;
        return this;
    }

    public AccountType setPasswordPropertyName(String passwordPropertyName) {
        this.passwordPropertyName = passwordPropertyName;
        return this;
    }

    public String getUsernamePropertyName() {
        return usernamePropertyName;
    }

    public String getPasswordPropertyName() {
        return passwordPropertyName;
    }

    public AccountType setAccountCreateControllerFactory(AccountCreateControllerFactory factory) {
        accountCreateControllerFactory = factory;
        return this;
    }

    public AccountCreateSupport getAccountCreateController() {
        // Returns null when no factory is set; otherwise the factory is asked again on every call.
        return accountCreateControllerFactory != null ? accountCreateControllerFactory.makeAccountCreateController(this) : null;
    }

    public AccountType setAccountSettingsControllerFactory(AccountSettingsControllerFactory accountSettingsControllerFactory) {
        this.accountSettingsControllerFactory = accountSettingsControllerFactory;
        return this;
    }

    public AccountSettingsSupport getAccountSettingsController(Account account) {
        return accountSettingsControllerFactory != null ? accountSettingsControllerFactory.makeAccountSettingsController(account) : null;
    }

    public ShippingModule getShippingModule() {
        // Matches by name, not identity, and returns the first match in CorePluginManager's order;
        // modules without a type are skipped, and null comes back when none matches.
        for (ShippingModule sm : CorePluginManager.getShippingModules())
            if (sm.getAccountType() != null && name.equals(sm.getAccountType().getName()))
                return sm;
        return null;
    }

    public int getOrder() {
        return order;
    }

    public AccountType setOrder(int order) {
        this.order = order;
        return this;
    }

    public AccountTypeImageManager getImageManager() {
        return imageManager;
    }

    public void setImageManager(AccountTypeImageManager imageManager) {
        this.imageManager = imageManager;
    }
}
