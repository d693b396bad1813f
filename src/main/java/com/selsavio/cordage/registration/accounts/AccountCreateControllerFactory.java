/*
 * Makes the account-creation support object for a given account type.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;

public interface AccountCreateControllerFactory {
	
	@NotNull
	AccountCreateSupport makeAccountCreateController(
		AccountType accountType);

}
