/*
 * Makes a CoreTransactionNumberGenerator around the given range verifier; a subclass can return a
 * different generator.
 */
package com.selsavio.cordage.transactions;

import org.jetbrains.annotations.NotNull;

public class TransactionNumberGeneratorFactory {
	public CoreTransactionNumberGenerator makeTransactionNumberGenerator(@NotNull TransactionRangeVerifier transactionRangeVerifier) {
		return new CoreTransactionNumberGenerator(transactionRangeVerifier);
	}
}
