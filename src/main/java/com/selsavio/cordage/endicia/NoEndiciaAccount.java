/*
 * A null-object Endicia account: one shared instance, created lazily and built with a null module
 * and null settings. Every setter shown throws UnsupportedOperationException, and every getter
 * returns a fixed value. It reports not configured, all required properties missing, not a test
 * environment, the Parcel package shape, hidden postage on and delivery confirmation off. Callers
 * can use it in place of a real account for reads but must never write to it.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShippingModule;

import org.jetbrains.annotations.Nullable;

public class NoEndiciaAccount extends EndiciaAccount {

    @Nullable
    private static NoEndiciaAccount _instance;

    /**
     * The first null check avoids taking the lock once the instance exists; the second stops two
     * threads that both passed the first check from each creating an instance.
     */
    public static NoEndiciaAccount getInstance() {
        if (_instance == null) {
            synchronized (NoEndiciaAccount.class) {
                if (_instance == null) {
                    _instance = new NoEndiciaAccount(null, null);
                }
            }
        }
        return _instance;
    }

    private NoEndiciaAccount(ShippingModule module, ModuleConfiguration settings) {
        super(module, settings);
    }

    @Override
    public void setUsername(String accountNumber) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public void setPassword(String passPhrase) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public boolean isConfigured() {
        // return NO if this account is not set up.  Keep in mind this is a "null" object
        return false;
    }

    /**
     * Always true, which matches isConfigured returning false.
     */
    @Override
    public boolean areAllRequiredPropertiesMissing() {
        return true;
    }

    @Override
    public boolean isTestEnvironment() {
        return false;
    }

    @Override
    public void setTestEnvironment(boolean useTestEnvironment) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public void setDeliveryConfirmation(boolean value) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public void setDefaultPackageType(String defaultPackageType) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public void setHiddenPostage(boolean value) {
        throw new UnsupportedOperationException("Can't set property to NoEndiciaAccount!");
    }

    @Override
    public String getDefaultPackageType() {
        // Returns the name of the Parcel mailpiece shape as the fixed default.
        return EndiciaMailpieceShape.Parcel.toString();
    }

    @Override
    public boolean isHiddenPostage() {
        return true;
    }

    @Override
    public boolean isDeliveryConfirmation() {
        return false;
    }

}
