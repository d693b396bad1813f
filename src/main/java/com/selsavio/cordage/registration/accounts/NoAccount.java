/*
 * Provides a single placeholder account that stands for the absence of a real account. It is
 * created lazily behind a double-checked lock and carries an anonymous account type that reports
 * no credentials, no create or settings controller and no shipping module. Every getter answers
 * with null, false, true for missing properties, or one fixed name, and every mutator throws
 * UnsupportedOperationException, so callers must detect this account before trying to change it.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.ShippingModule;

import org.jetbrains.annotations.Nullable;

public class NoAccount extends Account {

    @Nullable
    private static NoAccount _instance;

    /**
     * Returns the one shared instance. The outer null check skips locking once it exists, and the
     * inner check inside the class lock stops two threads that both saw null from each building
     * one.
     */
    public static NoAccount getInstance() {
        if(_instance == null) {
            synchronized (NoAccount.class) {
                if (_instance == null) {
                    // The parent receives a null module and null settings; the overrides below
                    // answer from constants instead of consulting them.
                    _instance = new NoAccount(NO_ACCOUNT_TYPE, null, null);
                }
            }
        }
        return _instance;
    }

    /**
     * Shared type for the placeholder: its setters throw rather than change state, and its
     * controller and module lookups return null, so code reaching them through this type must
     * handle null.
     */
    private static AccountType NO_ACCOUNT_TYPE = new AccountType("NO ACCOUNT TYPE", null, null){
        @Override
        public boolean hasUsernameAndPassword() { return false; }

        @Override
        public AccountType setUsernamePropertyName(String usernamePropertyName) {
            throw new UnsupportedOperationException("Can't set username property name to NoAccountType!");
        }

        @Override
        public AccountType setPasswordPropertyName(String passwordPropertyName) {
            throw new UnsupportedOperationException("Can't set password property name to NoAccountType!");
        }

        @Override
        public AccountType setAccountCreateControllerFactory(AccountCreateControllerFactory aFactory) {
            throw new UnsupportedOperationException("Can't set account create controller to NoAccountType!");
        }

        @Override
        public AccountCreateSupport getAccountCreateController() { return null; }

        @Override
        public ShippingModule getShippingModule() {
            return null;
        }

        @Override
        public AccountSettingsSupport getAccountSettingsController(Account account) {
            return null;
        }
    };

    private NoAccount(AccountType accountType, Plugin module, ModuleConfiguration settings) {
        super(accountType, module, settings);
    }

    @Override
    public String getEffectiveName() {
        // Effective name, name and default name all resolve to the same fixed string.
        return getDefaultName();
    }

    @Override
    public String getDefaultName() {
        return "NO_ACCOUNT";
    }

    @Override
    public String     getName() {
        return getDefaultName();
    }

    @Override
    public void setName(String name) {
        throw new UnsupportedOperationException("Can't set name to NoAccount!");
    }

    @Override
    public AccountType getAccountType() {
        return NO_ACCOUNT_TYPE;
    }

    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void setUsername(String username) {
        throw new UnsupportedOperationException("Can't set username to NoAccount!");
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void setPassword(String password) {
        throw new UnsupportedOperationException("Can't set password to NoAccount!");
    }

    @Override
    public void setActiveProp(boolean active) {
        throw new UnsupportedOperationException("Can't set NoAccount active!");
    }

    @Override
    public boolean getActiveProp() {
        return false;
    }

    @Override
    public boolean isConfigured() {
        return false;
    }

    /**
     * Reports every required property as missing, consistent with isConfigured returning false.
     */
    @Override
    public boolean areAllRequiredPropertiesMissing() { return true; }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public void activate() {
        throw new UnsupportedOperationException("Can't activate NoAccount!");
    }

    @Override
    protected void setSetting(String name, String value) {
        // The message names the rejected property, e.g. setting "x" gives "Can't set 'x' property
        // to NoAccount!".
        throw new UnsupportedOperationException(String.format("Can't set '%s' property to NoAccount!", name));
    }

    @Override
    protected String getSetting(String name) {
        return null;
    }

    @Override
    public void removeModuleConfiguration() {
        throw new UnsupportedOperationException("Can't remove NoAccount!");
    }
}
