/*
 * Lazily created singleton holding the TransactionNumberGeneratorFactory in use, which callers can
 * swap through the setter.
 */
package com.selsavio.cordage.transactions;

import org.jetbrains.annotations.NotNull;

public class TransactionNumberGeneratorFactoryProvider {

	@NotNull private TransactionNumberGeneratorFactory transactionNumberGeneratorFactory = new TransactionNumberGeneratorFactory();
	@NotNull protected static TransactionNumberGeneratorFactoryProvider instance;

	/**
	 * Synchronized lazy creation, so concurrent first calls share one instance.
	 */
	@NotNull
	public static synchronized TransactionNumberGeneratorFactoryProvider getInstance() {
		if (instance == null) {
			instance = new TransactionNumberGeneratorFactoryProvider();
		}
		return instance;
	}

	public TransactionNumberGeneratorFactory getTransactionNumberGeneratorFactory() {
		return transactionNumberGeneratorFactory;
	}

	/**
	 * Affects every later caller that gets the factory from this instance.
	 */
	public void setTransactionNumberGeneratorFactory(TransactionNumberGeneratorFactory transactionNumberGeneratorFactory) {
		this.transactionNumberGeneratorFactory = transactionNumberGeneratorFactory;
	}
}
