/*
 * Builds a plain AccountTypeImageManager from two icon paths; AccountType reaches it through the
 * shared provider.
 */
package com.selsavio.cordage.registration.accounts;

import org.jetbrains.annotations.NotNull;

public class AccountTypeImageManagerFactory {
    
    public AccountTypeImageManager makeAccountTypeImageManager(@NotNull String smallIconPath, @NotNull String mediumIconPath) {
        return new AccountTypeImageManager(smallIconPath, mediumIconPath);
    }

}
