package com.selsavio.cordage.transactions;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;

/**
 * Counts the partner transaction numbers up; the last one handed out is kept in the settings
 * (CUSTOMER_TRANSACTION_NUMBER).
 */
public class CoreCustomerNumberTransactionNumberFactory implements ICustomerNumberTransactionNumberFactory {

	public CoreCustomerNumberTransactionNumberFactory() {
	}

	/**
	 * Reads, increments and writes back. The lock is on this instance only, so it only keeps calls
	 * through the same instance from overlapping. The setting must hold a Long.
	 */
	public synchronized long getUniqueTrackingNumber() throws NoTrackingNumberException {
		long number = (Long) Preferences.get(RegistryKey.CUSTOMER_TRANSACTION_NUMBER) + 1;
		Preferences.put(RegistryKey.CUSTOMER_TRANSACTION_NUMBER, number);
		return number;
	}
}
