/*
 * Holds one lazily created shared provider whose image manager factory starts as a default
 * AccountTypeImageManagerFactory and can be replaced. AccountType reads this factory only in its
 * constructor, so a replacement affects types built afterwards, and the factory must be non-null
 * by then because the constructor calls it directly.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;

public class AccountTypeImageManagerFactoryProvider {

    @NotNull
    private AccountTypeImageManagerFactory accountTypeImageManagerFactory;
    
    @NotNull
    protected static AccountTypeImageManagerFactoryProvider instance;
    
    public AccountTypeImageManagerFactoryProvider() {
        accountTypeImageManagerFactory = new AccountTypeImageManagerFactory();
    }

    @NotNull
    public static synchronized AccountTypeImageManagerFactoryProvider getInstance() {
        if (instance == null)
            instance = new AccountTypeImageManagerFactoryProvider();
        return instance;
    }
 
    public AccountTypeImageManagerFactory getAccountTypeImageManagerFactory() {
        return accountTypeImageManagerFactory;
    }
 
    public void setAccountTypeImageManagerFactory(AccountTypeImageManagerFactory accountTypeImageManagerFactory) {
        this.accountTypeImageManagerFactory = accountTypeImageManagerFactory;
    }
 
}
