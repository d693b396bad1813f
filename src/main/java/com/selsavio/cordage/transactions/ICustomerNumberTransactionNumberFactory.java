/*
 * Source of unique customer transaction numbers; fails with NoTrackingNumberException.
 */
package com.selsavio.cordage.transactions;

public interface ICustomerNumberTransactionNumberFactory {
	long getUniqueTrackingNumber() throws NoTrackingNumberException;
}
