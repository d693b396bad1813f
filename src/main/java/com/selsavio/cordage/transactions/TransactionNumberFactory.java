/*
 * Base for factories that draw unique numbers from a shared CoreTransactionNumberGenerator, keyed
 * by prefix and suffix.
 */
package com.selsavio.cordage.transactions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TransactionNumberFactory {
	@NotNull protected CoreTransactionNumberGenerator transactionNumberGenerator;

	public TransactionNumberFactory(@NotNull CoreTransactionNumberGenerator transactionNumberGenerator) {
		this.transactionNumberGenerator = transactionNumberGenerator;
	}

	/**
	 * Delegates unchanged; a null prefix or suffix is passed straight to the generator.
	 */
	protected long getNewUnique(@Nullable String trackingPrefix, @Nullable String trackingSuffix) throws NoTrackingNumberException {
		return transactionNumberGenerator.getNewUnique(trackingPrefix, trackingSuffix);
	}
}
