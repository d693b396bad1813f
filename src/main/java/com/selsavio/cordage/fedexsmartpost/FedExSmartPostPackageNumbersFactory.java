package com.selsavio.cordage.fedexsmartpost;

import com.selsavio.cordage.data.DunsTransactionNumberFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Singleton that generates SmartPost package numbers, based on the
 * DUNS-compatible transaction number factory.
 */
public class FedExSmartPostPackageNumbersFactory extends DunsTransactionNumberFactory {

  /**
   * The one shared instance.
   */
  @Nullable
  private static FedExSmartPostPackageNumbersFactory instance = null;

  /**
   * A private constructor so that only this class can construct itself.
   */
  private FedExSmartPostPackageNumbersFactory() {
  }

  /**
   * The static accessor to get the one and only instance.
   * 
   * @return the one and only instance.
   */
  static synchronized FedExSmartPostPackageNumbersFactory getInstance() {
    // Lazy creation relies on the method's lock. Without it, two threads arriving together could
    // each construct an instance.
    if (instance == null) {
      instance = new FedExSmartPostPackageNumbersFactory();
    }

    return instance;
  }

}
