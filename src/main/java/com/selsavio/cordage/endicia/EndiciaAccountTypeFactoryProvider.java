/*
 * Lazily created singleton holding the factory that makes account types; the default factory
 * builds a plain AccountType from the name and icon paths. EndiciaAccount reads this factory only
 * once, during its static initialization.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.CoreAccountTypeFactory;
import com.selsavio.cordage.registration.accounts.AccountType;

import org.jetbrains.annotations.NotNull;

public class EndiciaAccountTypeFactoryProvider {

    @NotNull
    private CoreAccountTypeFactory endiciaAccountTypeFactory = new CoreAccountTypeFactory() {
        @Override
        public AccountType makeAccountType(@NotNull String name,
                @NotNull String smallIconPath,
                @NotNull String mediumIconPath) {
            return new AccountType(name, smallIconPath, mediumIconPath);
        }
    };

    @NotNull
    protected static EndiciaAccountTypeFactoryProvider instance;

    @NotNull
    public static synchronized EndiciaAccountTypeFactoryProvider getInstance() {
        if (instance == null) {
            instance = new EndiciaAccountTypeFactoryProvider();
        }
        return instance;
    }

    @NotNull
    public CoreAccountTypeFactory getEndiciaAccountTypeFactory() {
        return endiciaAccountTypeFactory;
    }

    public void setEndiciaAccountTypeFactory(@NotNull CoreAccountTypeFactory endiciaAccountTypeFactory) {
        this.endiciaAccountTypeFactory = endiciaAccountTypeFactory;
    }
}
