package com.selsavio.cordage.transactions;

public class CoreCustomerNumberTransactionNumberFactory implements ICustomerNumberTransactionNumberFactory {

	public CoreCustomerNumberTransactionNumberFactory() {
	}

	public synchronized long getUniqueTrackingNumber() throws NoTrackingNumberException {
		return 1;
	}
}
