/*
 * Holds the USPS postage-warning factory behind a lazily created singleton. The setter can swap in
 * a factory subclass, and because USPSUpdateThread looks up the factory for each order, the
 * replacement takes effect from the next order on.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.plugins.CoreAccountTypeFactory;
import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UspsWarningForPostageShipmentsFactoryProvider {

    @NotNull
    private UspsWarningForPostageShipmentsFactory uspsWarningForPostageShipmentsFactory = new UspsWarningForPostageShipmentsFactory();

    @NotNull
    private CoreAccountTypeFactory accountTypeFactory = new CoreAccountTypeFactory() {
        @Override
        public AccountType makeAccountType(@NotNull String name, @NotNull String smallIconPath, @NotNull String mediumIconPath) {
            return new AccountType(name, smallIconPath, mediumIconPath);
        }
    };

    @Nullable
    protected static UspsWarningForPostageShipmentsFactoryProvider instance = null;

    @NotNull
    public synchronized static UspsWarningForPostageShipmentsFactoryProvider getInstance() {
        if (instance == null) {
            instance = new UspsWarningForPostageShipmentsFactoryProvider();
        }
        return instance;
    }

    @NotNull
    public UspsWarningForPostageShipmentsFactory getUspsWarningForPostageShipmentsFactory() {
        return uspsWarningForPostageShipmentsFactory;
    }

    public void setUspsWarningForPostageShipmentsFactory(@NotNull UspsWarningForPostageShipmentsFactory uspsWarningForPostageShipmentsFactory) {
        this.uspsWarningForPostageShipmentsFactory = uspsWarningForPostageShipmentsFactory;
    }
}
