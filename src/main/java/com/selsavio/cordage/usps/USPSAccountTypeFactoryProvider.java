/*
 * Lazily created singleton that holds the factory used to make account types. The default factory
 * builds a plain AccountType from a name and two icon paths, and setAccountTypeFactory replaces
 * it.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.plugins.CoreAccountTypeFactory;
import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class USPSAccountTypeFactoryProvider {

  private @NotNull CoreAccountTypeFactory accountTypeFactory = new CoreAccountTypeFactory() {
    @Override
    public AccountType makeAccountType(@NotNull String name, @NotNull String smallIconPath, @NotNull String mediumIconPath) {
      return new AccountType(name, smallIconPath, mediumIconPath);
    }
  };

  protected static @Nullable USPSAccountTypeFactoryProvider instance;

  /**
   * Synchronized, so concurrent first calls create only one instance.
   */
  public static synchronized @NotNull USPSAccountTypeFactoryProvider getInstance() {
    if (instance == null) {
      instance = new USPSAccountTypeFactoryProvider();
    }
    return instance;
  }

  public @NotNull CoreAccountTypeFactory getAccountTypeFactory() {
    return accountTypeFactory;
  }

  public void setAccountTypeFactory(@NotNull CoreAccountTypeFactory factory) {
    // Only account types made after the swap use it; USPSAccount makes its type once, when that
    // class loads.
    accountTypeFactory = factory;
  }
}
