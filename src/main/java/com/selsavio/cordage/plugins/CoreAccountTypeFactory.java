/*
 * Declares a factory that makes an AccountType from a non-null name and two URL strings.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;

public interface CoreAccountTypeFactory {
	AccountType makeAccountType(
			@NotNull String name,
			String url,
			String factoryurl);
}
