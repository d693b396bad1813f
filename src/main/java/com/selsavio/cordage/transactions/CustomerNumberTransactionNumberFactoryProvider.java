/*
 * Lazily created singleton that holds the customer-number transaction number factory in use. It
 * defaults to CoreCustomerNumberTransactionNumberFactory and can be replaced through the setter.
 */
package com.selsavio.cordage.transactions;

import org.jetbrains.annotations.NotNull;

public class CustomerNumberTransactionNumberFactoryProvider {
    @NotNull private ICustomerNumberTransactionNumberFactory customerNumberTransactionNumberFactory = new CoreCustomerNumberTransactionNumberFactory();
    @NotNull protected static CustomerNumberTransactionNumberFactoryProvider instance;

    /**
     * Synchronized so that concurrent first calls don't create two instances; the static field is
     * protected, so a subclass may assign its own.
     */
    @NotNull
    public static synchronized CustomerNumberTransactionNumberFactoryProvider getInstance() {
        if (instance == null) {
            instance = new CustomerNumberTransactionNumberFactoryProvider();
        }
        return instance;
    }

    @NotNull
    public ICustomerNumberTransactionNumberFactory getCustomerNumberTransactionNumberFactory() {
        return customerNumberTransactionNumberFactory;
    }

    /**
     * Swaps the factory for every later caller of this instance.
     */
    public void setCustomerNumberTransactionNumberFactory(@NotNull ICustomerNumberTransactionNumberFactory customerNumberTransactionNumberFactory) {
        this.customerNumberTransactionNumberFactory = customerNumberTransactionNumberFactory;
    }
}
