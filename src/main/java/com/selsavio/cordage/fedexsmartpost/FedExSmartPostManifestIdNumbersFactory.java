package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.data.DunsTransactionNumberFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton that generates manifest IDs for SmartPost orders, based on the
 * DUNS-compatible transaction number factory.
 */
public class FedExSmartPostManifestIdNumbersFactory extends DunsTransactionNumberFactory {

  /**
   * Package-visible, so other classes in this package can use the prefix.
   */
  static final String CONFIG_PREFIX = "SMARTPOST_MANID_";

  /**
   * The one shared instance.
   */
  @Nullable
  private static FedExSmartPostManifestIdNumbersFactory instance = null;

  /**
   * A private constructor so that only this class can construct itself.
   */
  private FedExSmartPostManifestIdNumbersFactory() {
  }

  /**
   * The static accessor to get the one and only instance.
   * 
   * @return the one and only instance.
   */
  static synchronized FedExSmartPostManifestIdNumbersFactory getInstance() {
    // The method is synchronized because this check-then-create is not atomic. Concurrent first
    // calls could otherwise build two instances.
    if (instance == null) {
      instance = new FedExSmartPostManifestIdNumbersFactory();
    }

    return instance;
  }

}
