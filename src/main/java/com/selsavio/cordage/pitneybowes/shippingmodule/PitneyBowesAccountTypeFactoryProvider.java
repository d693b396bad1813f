/*
 * Holds a lazily created shared provider of the factory that makes account types; by default the
 * factory builds a plain AccountType from a name and two icon paths, and a setter lets it be
 * replaced.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.plugins.CoreAccountTypeFactory;
import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesAccountTypeFactoryProvider {
  @NotNull
  private CoreAccountTypeFactory pitneyBowesAccountTypeFactory = new CoreAccountTypeFactory() {
    @Override
    public AccountType makeAccountType(@NotNull String name,
                                       @NotNull String smallIconPath,
                                       @NotNull String mediumIconPath) {
      return new AccountType(name, smallIconPath, mediumIconPath);
    }
  };

  @NotNull
  protected static PitneyBowesAccountTypeFactoryProvider instance;

  @NotNull
  public static synchronized PitneyBowesAccountTypeFactoryProvider getInstance() {
    if (instance == null) {
      instance = new PitneyBowesAccountTypeFactoryProvider();
    }
    return instance;
  }

  @NotNull
  public CoreAccountTypeFactory getPitneyBowesAccountTypeFactory() {
    return pitneyBowesAccountTypeFactory;
  }

  /**
   * Only account types made after this call use the new factory; PitneyBowesAccount builds its
   * type once at class initialisation.
   */
  public void setPitneyBowesAccountTypeFactory(@NotNull CoreAccountTypeFactory pitneyBowesAccountTypeFactory) {
    this.pitneyBowesAccountTypeFactory = pitneyBowesAccountTypeFactory;
  }
}
