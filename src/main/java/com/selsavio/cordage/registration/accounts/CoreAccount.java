/*
 * Declares the account contract: setting available postage, reporting test environment and test
 * mode, and exposing possibly null credentials.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CoreAccount {
    void setAvailablePostage(@NotNull DBMoney accountAvailablePostage);

    boolean isTestEnvironment();

    boolean isTestMode();

    @Nullable
    String getUsername();

    @Nullable
    String getPassword();
}
