package com.selsavio.cordage.registration.accounts;

/**
 * Represents a marker interface. 
 * A class implementing this interface is not required to implement any methods. 
 * Instances are made available through the {@link AccountType}.
 */
public interface AccountCreateSupport {

}
