/*
 * Stands in for a missing FedEx account: one shared, unconfigured FedExAccount whose getters
 * report nothing and whose setters refuse every change. Getters return null for objects and false
 * for flags, isConfigured is false and areAllRequiredPropertiesMissing is true, so code can hold
 * this object in place of a null account and test those flags. Every overridden setter, and
 * modernize, throws UnsupportedOperationException, so callers must not try to fill it in.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.registration.accounts.AccountAddress;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.TaxIdType;

import org.jetbrains.annotations.Nullable;

public class NoFedExAccount extends FedExAccount {

    /**
     * getInstance creates this lazily, and once it is set it is never replaced.
     */
    @Nullable private static NoFedExAccount _instance;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static NoFedExAccount getInstance() {
        if (_instance == null) {
            synchronized (NoFedExAccount.class) {
                if (_instance == null) {
                    _instance = new NoFedExAccount(null, null);
                }
            }
        }
        return _instance;
    }

    /**
     * Private, so getInstance is the only way to get one, and getInstance passes null for both the
     * settings and the module.
     */
    private NoFedExAccount(ModuleConfiguration settings, FedExShipModule module) {
        super(settings, module);
    }

    /**
     * Returns null, not an empty string, so callers must null-check before using the value.
     */
    @Override
    public String getUsername() {
        return null;
    }

    @Override
    public void setUsername(String username) {
        // Throws instead of ignoring the value, so any attempt to configure the shared instance
        // fails at once rather than changing what every holder of it sees.
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getPassword() {
        return null;
    }

    @Override
    public void setPassword(String password) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getSmartPostHubId() {
        return null;
    }

    @Override
    public void setSmartPostHubId(String hubId) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public SmartPostAncillaryEndorsement getSmartPostAncillaryEndorsement() {
        return null;
    }

    @Override
    public void setSmartPostAncillaryEndorsement(String endorsement) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public MaskedLabelData[] getMaskedLabelData() {
        return null;
    }

    @Override
    public void setMaskedLabelData(MaskedLabelData[] maskedLabelData) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public DBString getShipFromTaxId() {
        return null;
    }

    @Override
    public void setShipFromTaxId(DBString shipFrmTaxId) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public TaxIdType getShipFromTaxIdType() {
        return null;
    }

    @Override
    public void setShipFromTaxIdType(TaxIdType taxIdType) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    /**
     * Reports live mode, while the test-mode credential getters below still return null.
     */
    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public void setTestMode(boolean testMode) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    @Nullable
    public String getMeterNumber() {
        return null;
    }

    @Override
    public void setMeterNumber(String meterNumber) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public boolean isUseThirdPartyBilling() {
        return false;
    }

    @Override
    public void setUseThirdPartyBilling(boolean useThirdPartyBilling) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getThirdPartyAccount() {
        return null;
    }

    @Override
    public void setThirdPartyAccount(String thirdPartyAccount) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    @Nullable
    public Country getThirdPartyCountry() {
        return null;
    }

    @Override
    public void setThirdPartyCountry(String thirdPartyCountry) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public FedExOrder.PaymentOption getDefaultShippingChargesPayor() {
        return null;
    }

    @Override
    public boolean isAdvanceAddressValidation() {
        return false;
    }

    @Override
    public void setAdvanceAddressValidation(boolean advanceAddressValidation) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getDefaultPackageType() {
        return null;
    }

    @Override
    public void setDefaultPackageType(String value) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getTestModeAccountNumber() {
        return null;
    }

    @Override
    public void setTestModeAccountNumber(String accNumber) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getTestModeMeterNumber() {
        return null;
    }

    @Override
    public void setTestModeMeterNumber(String meterNumber) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getTestModeUserKey() {
        return null;
    }

    @Override
    public void setTestModeUserKey(String userKey) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getTestModeUserPassword() {
        return null;
    }

    @Override
    public void setTestModeUserPassword(String userPassword) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    @Override
    public String getAccountNumber() {
        return null;
    }

    @Override
    public void setAccountNumber(String accountNumber) {
        throw new UnsupportedOperationException("Can't set property to NoFedExAccount!");
    }

    /**
     * Returns null, as getEffectiveAccountAddress does, so no ship-from address is available from
     * this account.
     */
    @Override
    public AccountAddress getAddress() {
        return null;
    }

    @Override
    public OrderAddress getEffectiveAccountAddress() {
        return null;
    }

    /**
     * Together with areAllRequiredPropertiesMissing returning true, this describes an account that
     * is fully empty rather than partly filled.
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
     * False tells callers there is nothing to bring up to date, so a caller that checks this first
     * never reaches modernize, which throws.
     */
    @Override
    public boolean needsModernizing() {
        return false;
    }

    @Override
    public void modernize() {
        throw new UnsupportedOperationException("Can't set modernize NoFedExAccount!");
    }
}
