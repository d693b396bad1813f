/*
 * Supplies one shared placeholder Pitney Bowes account that reports itself unconfigured and
 * refuses changes. getInstance builds it lazily with a null module and null settings, under a lock
 * on the class. The overridden setters throw UnsupportedOperationException, and the getters return
 * fixed answers: not configured, all required properties missing, not test, no delivery
 * confirmation, hidden postage, and the Package shape as default package type.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShippingModule;

import org.jetbrains.annotations.Nullable;

/**
 * Special account that is never configured and cannot be changed.
 * Uses the singleton creational pattern.
 */
public class NoPitneyBowesAccount extends PitneyBowesAccount {
  @Nullable
  private static NoPitneyBowesAccount _instance;

  /**
   * Checks once without the lock for the fast path, then again inside it so two threads racing the
   * first call do not each create an instance.
   */
  public static NoPitneyBowesAccount getInstance() {
    if (_instance == null) {
      synchronized (NoPitneyBowesAccount.class) {
        if (_instance == null) {
          _instance = new NoPitneyBowesAccount(null, null);
        }
      }
    }
    return _instance;
  }

  private NoPitneyBowesAccount(final ShippingModule aModule, final ModuleConfiguration theConfig) {
    super(aModule, theConfig);
  }

  @Override
  public void setUsername(final String accountNumber) {
    throw new UnsupportedOperationException("Can't set property to NoPitneyBowesAccount!");
  }

  @Override
  public void setPassword(final String passPhrase) {
    throw new UnsupportedOperationException("Can't set property to NoPitneyBowesAccount!");
  }

  @Override
  public boolean isConfigured() {
    return false;
  }

  @Override
  public boolean areAllRequiredPropertiesMissing() {
    return true;
  }

  @Override
  public boolean isTestEnvironment() {
    return false;
  }

  @Override
  public void setTestEnvironment(final boolean useTestEnvironment) {
    throw new UnsupportedOperationException("Can't set property to NoPitneyBowesAccount!");
  }

  @Override
  public void setDeliveryConfirmation(final boolean value) {
    throw new UnsupportedOperationException("Can't set property to NoPitneyBowesAccount!");
  }

  @Override
  public void setDefaultPackageType(String defaultPackageType) {
    throw new UnsupportedOperationException("Can't set property to NoPitneyBowesAccount!");
  }

  @Override
  public String getDefaultPackageType() {
    // Returns the display name "Package", since the enum's toString gives typeName.
    return PitneyBowesMailpieceShape.Package.toString();
  }

  @Override
  public boolean isHiddenPostage() {
    return true;
  }

  @Override
  public boolean isDeliveryConfirmation() {
    return false;
  }
}
