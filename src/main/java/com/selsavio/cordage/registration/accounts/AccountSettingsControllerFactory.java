/*
 * Makes the settings support object for one account; AccountType.getAccountSettingsController
 * calls it.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;

public interface AccountSettingsControllerFactory {
	
	@NotNull
	AccountSettingsSupport makeAccountSettingsController(Account account);

}
