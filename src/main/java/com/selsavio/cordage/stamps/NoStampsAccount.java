/*
 * A single shared StampsAccount is built with no ship module and no settings. Every getter returns
 * a fixed "off" answer: DBBoolean.FALSE, false, or null. isConfigured is false and
 * areAllRequiredPropertiesMissing is true. Every setter throws UnsupportedOperationException. The
 * one instance is created lazily in getInstance with a double check under a lock on the class.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.util.dbtypes.DBBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stand-in account without module or settings; every setter is unsupported.
 */
public class NoStampsAccount extends StampsAccount {
    /**
     * Set once by the first getInstance call and reused for every later call.
     */
    @Nullable
    private static NoStampsAccount _instance = null;

    @NotNull
    public static NoStampsAccount getInstance() {
        // The field is read into a local first, so later calls return without taking the lock. The
        // check is repeated inside the synchronized block so that two threads that both saw null
        // still create only one instance.
        NoStampsAccount r = _instance;
        if (r == null) {
            synchronized (NoStampsAccount.class) {
                if (_instance == null)
                    _instance = new NoStampsAccount(StampsAccount.STAMPS_ACCOUNT_TYPE, null, null);
                r = _instance;
            }
        }

        return r;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private NoStampsAccount(AccountType accountType, StampsShipModule shipModule, ModuleConfiguration settings) {
        super(accountType, shipModule, settings);
    }

    /**
     * DBBoolean-typed flags answer DBBoolean.FALSE, while the plain boolean flags below answer
     * false.
     */
    @Override
    public DBBoolean getSampleLabelsOnly() {
        return DBBoolean.FALSE;
    }
    /**
     * Because writing any property throws, code that edits account settings must not be given this
     * instance.
     */
    @Override
    public void setSampleLabelsOnly(DBBoolean SampleLabelsOnly) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public DBBoolean isShipNotifyRecipient() {
        return DBBoolean.FALSE;
    }
    @Override
    public void setShipNotifyRecipient(DBBoolean shipNotifyRecipient) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public DBBoolean isShipNotifyShipper() {
        return DBBoolean.FALSE;
    }
    @Override
    public void setShipNotifyShipper(DBBoolean shipNotifyShipper) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public DBBoolean isDeliveryNotifyShipper() {
        return DBBoolean.FALSE;
    }

    @Override
    public void setDeliveryNotifyShipper(DBBoolean deliveryNotifyShipper) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    /**
     * Delivery confirmation, hidden postage and strict address validation all report off for this
     * account.
     */
    @Override
    public boolean isDeliveryConfirmation() {
                return false;
    }

    @Override
    public void setDeliveryConfirmation(Boolean value) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public boolean isHiddenPostage() {
        return false;
    }

    @Override
    public void setStealthPostage(Boolean value) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public boolean isStrictAddressValidation() {
        return false;
    }

    @Override
    public void setStrictAddressValidation(Boolean value) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    /**
     * Reporting false here sends callers that branch on test mode down the non-test path.
     */
    @Override
    public boolean isTestMode() {
        return false;
    }

    /**
     * No credentials exist, so both username and password are null.
     */
    @Override
    public String getUsername() {
        return null;    
    }

    @Override
    public String getPassword() {
        return null;    
    }

    @Override
    public void setTestMode(boolean testMode) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public void setUsername(String username) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public void setPassword(String password) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    /**
     * The cubic-pricing flag is off, and the matching cubic username and password below are null.
     */
    @Override
    public boolean isUSeCubicPricingTestingIntegrationId() {
        return false;
    }

    @Override
    public void setUSeCubicPricingTestingIntegrationId(Boolean val) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public String getSelsavioCubicUsername() {
        return null;
    }

    @Override
    public void setSelsavioCubicUsername(String username) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    @Override
    public String getSelsavioCubicPassword() {
        return null;
    }

    @Override
    public void setSelsavioCubicPassword(String password) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }
    
    /**
     * No default package type is available; callers get null rather than a PackageType name.
     */
    @Override
    public String getEffectiveDefaultPackageType() {
        return null;
    }

    @Override
    public void setDefaultPackageType(String packageType) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }    

    /**
     * isConfigured false and areAllRequiredPropertiesMissing true together describe an account
     * with nothing filled in.
     */
    @Override
    public boolean isConfigured() {
        return false;
    }

    @Override
    public boolean areAllRequiredPropertiesMissing() {
        return true;
    }

    /**
     * The forms folder is never ready. getOrCreateEffectiveCustomFormsFolder returns null without
     * creating anything.
     */
    @Override
    public boolean isCustomsFormsFolderReady() {
        return false;
    }

    @Override
    public String getOrCreateEffectiveCustomFormsFolder() {
        return null;
    }    

    @Override
    public String getEffectiveCustomFormsFolder() {
        return null;
    }

    @Override
    public String getCustomFormsFolder() {
        return null;
    }

    @Override
    public void setCustomFormsFolder(String folder) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }

    /**
     * The test environment is reported off, and switching it on throws like every other setter.
     */
    @Override
    public boolean isTestEnvironment() {
        return false;
    }
    
    @Override
    public void setTestEnvironment(boolean useTestEnvironment) {
        throw new UnsupportedOperationException("Can't set property to NoStampsAccount!");
    }
}
