/*
 * Represents a Stamps.com postage account on top of a module configuration. Every option is read
 * and written through the inherited getSetting and setSetting under one of the PREF_ keys, with
 * flags stored as the text of a DBBoolean. The control total and the state error message live only
 * in memory. Username and password decide isConfigured, the description and matchesSettings. The
 * meter number is fetched from StampsShipModule through requestMeterNumber and saved separately
 * with setMeterNumber. The package type and the customs folder fall back to Package and to the
 * program's international forms folder when their settings give nothing usable.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.util.dbtypes.DBBoolean;

import java.io.File;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Stamps.com account: username and password, the postage meter and the label options, kept in the module's
 * settings. The control total of the last account information is kept for the next postage purchase.
 */
public class StampsAccount extends ShipperPostageAccount {
    /**
     * These keys name the stored values in the module configuration, and several are reused as
     * JSON keys by toJSONObject and matchesSettings. Changing a key means values already stored
     * under the old name are no longer read.
     */
    public static final String PREF_USERNAME = "username";
    public static final String PREF_PASSWORD = "password";
    public static final String PREF_INTEGRATION_ID = "integrationId";
    public static final String PREF_METER_NUMBER = "meterNumber";
    public static final String PREF_SAMPLE_LABELS_ONLY = "sampleLabelsOnly";
    public static final String PREF_SHIP_NOTIFY_RECIPIENT = "shipNotifyRecipient";
    public static final String PREF_SHIP_NOTIFY_SHIPPER = "shipNotifyShipper";
    public static final String PREF_DELIVERY_NOTIFY_SHIPPER = "deliveryNotifyShipper";
    public static final String PREF_DELIVERY_CONFIRMATION = "deliveryConfirmation";
    public static final String PREF_STEALTH_POSTAGE = "stealthPostage";
    public static final String PREF_STRICT_ADDRESS_VALIDATION = "strictAddressValidation";
    public static final String PREF_CUBIC_TESTING_INTEGRATION_ID = "useCubicPricingTestingIntegrationId";
    public static final String PREF_SELSAVIO_CUBIC_USERNAME = "selsavioCubicUsername";
    public static final String PREF_SELSAVIO_CUBIC_PASSWORD = "selsavioCubicPassword";
    public static final String PREF_DEFAULT_PACKAGE_TYPE = "defaultPackageType";
    public static final String PREF_CUSTOM_FORMS_FOLDER = "customFormsFolder";

    /**
     * The shared account type points its username and password property names at the two keys
     * above, and setOrder is given 4.
     */
    public static final AccountType STAMPS_ACCOUNT_TYPE = new AccountType("Stamps.com", Icons.stampsSmallIcon, Icons.stampsMediumIcon)
            .setUsernamePropertyName(PREF_USERNAME).setPasswordPropertyName(PREF_PASSWORD).setOrder(4);

    /**
     * Set while rates are asked with the vendor's cubic credentials (the account has none of its own).
     */
    public boolean useSelsaVioCubicCredentials;
    /**
     * Transient, so it is not part of the serialized account, and it stays null until
     * setControlTotal is called.
     */
    @Nullable
    private transient BigDecimal controlTotal;
    /**
     * Written only through setStateErrorMessage and transient like the control total.
     */
    @Nullable
    private transient String stateErrorMessage;

    /**
     * The public constructor fixes the type to STAMPS_ACCOUNT_TYPE. Note that its argument order
     * (settings, module) differs from the protected constructor's.
     */
    public StampsAccount(ModuleConfiguration settings, StampsShipModule module) {
        this(STAMPS_ACCOUNT_TYPE, module, settings);
    }

    /**
     * A subclass can pass its own account type through this constructor.
     */
    protected StampsAccount(AccountType accountType, StampsShipModule module, ModuleConfiguration settings) {
        super(accountType, module, settings);
    }

    @Override
    public boolean isConfigured() {
        // Both values must be non-empty. StringUtils counts null as empty, so a missing setting
        // leaves the account unconfigured.
        return StringUtils.isNotEmpty(getUsername()) && StringUtils.isNotEmpty(getPassword());
    }

    @Override
    public boolean areAllRequiredPropertiesMissing() {
        // True only when both are empty. An account with just a username, or just a password, is
        // neither configured nor wholly missing.
        return StringUtils.isEmpty(getUsername()) && StringUtils.isEmpty(getPassword());
    }

    @Override
    public String getDescription() {
        // Once configured, the account is described by its username; otherwise the inherited
        // description is used.
        return isConfigured() ? getUsername() : super.getDescription();
    }

    @Nullable
    public String getIntegrationId() {
        return getSetting(PREF_INTEGRATION_ID);
    }

    /**
     * @return true: a Stamps.com account prints postage through a meter, whose number the service tells
     */
    public boolean hasMeterNumber() {
        return true;
    }

    public String requestMeterNumber() throws StampsException {
        // Asks StampsShipModule for the number on behalf of this account. The cast relies on the
        // module being a StampsShipModule, which both constructors take.
        return ((StampsShipModule) getShipModule()).getMeterNumber(this);
    }

    @Nullable
    public String getMeterNumber() {
        return getSetting(PREF_METER_NUMBER);
    }

    public void setMeterNumber(String meterNumber) {
        setSetting(PREF_METER_NUMBER, meterNumber);
    }

    @Nullable
    public BigDecimal getControlTotal() {
        return controlTotal;
    }

    public void setControlTotal(@Nullable BigDecimal controlTotal) {
        this.controlTotal = controlTotal;
    }

    public void setStateErrorMessage(@Nullable String stateErrorMessage) {
        this.stateErrorMessage = stateErrorMessage;
    }

    public DBBoolean getSampleLabelsOnly() {
        // These four options stay DBBoolean rather than boolean and are saved through
        // toString(null). Unlike the plain-boolean options below, no default is chosen here.
        return DBBoolean.of(getSetting(PREF_SAMPLE_LABELS_ONLY));
    }

    public void setSampleLabelsOnly(DBBoolean sampleLabelsOnly) {
        setSetting(PREF_SAMPLE_LABELS_ONLY, sampleLabelsOnly.toString(null));
    }

    public DBBoolean isShipNotifyRecipient() {
        return DBBoolean.of(getSetting(PREF_SHIP_NOTIFY_RECIPIENT));
    }

    public void setShipNotifyRecipient(DBBoolean shipNotifyRecipient) {
        setSetting(PREF_SHIP_NOTIFY_RECIPIENT, shipNotifyRecipient.toString(null));
    }

    public DBBoolean isShipNotifyShipper() {
        return DBBoolean.of(getSetting(PREF_SHIP_NOTIFY_SHIPPER));
    }

    public void setShipNotifyShipper(DBBoolean shipNotifyShipper) {
        setSetting(PREF_SHIP_NOTIFY_SHIPPER, shipNotifyShipper.toString(null));
    }

    public DBBoolean isDeliveryNotifyShipper() {
        return DBBoolean.of(getSetting(PREF_DELIVERY_NOTIFY_SHIPPER));
    }

    public void setDeliveryNotifyShipper(DBBoolean deliveryNotifyShipper) {
        setSetting(PREF_DELIVERY_NOTIFY_SHIPPER, deliveryNotifyShipper.toString(null));
    }

    @Override
    public boolean isDeliveryConfirmation() {
        // Reduced to a plain boolean, with false passed to booleanValue as the default.
        return DBBoolean.of(getSetting(PREF_DELIVERY_CONFIRMATION)).booleanValue(false);
    }

    public void setDeliveryConfirmation(Boolean value) {
        setSetting(PREF_DELIVERY_CONFIRMATION, DBBoolean.of(value).toString(null));
    }

    @Override
    public boolean isHiddenPostage() {
        // Hidden postage is stored under the stealthPostage key, which setStealthPostage writes.
        return DBBoolean.of(getSetting(PREF_STEALTH_POSTAGE)).booleanValue(false);
    }

    public void setStealthPostage(Boolean value) {
        setSetting(PREF_STEALTH_POSTAGE, DBBoolean.of(value).toString(null));
    }

    public boolean isStrictAddressValidation() {
        return DBBoolean.of(getSetting(PREF_STRICT_ADDRESS_VALIDATION)).booleanValue(false);
    }

    public void setStrictAddressValidation(Boolean value) {
        setSetting(PREF_STRICT_ADDRESS_VALIDATION, DBBoolean.of(value).toString(null));
    }

    public boolean isUSeCubicPricingTestingIntegrationId() {
        return DBBoolean.of(getSetting(PREF_CUBIC_TESTING_INTEGRATION_ID)).booleanValue(false);
    }

    public void setUSeCubicPricingTestingIntegrationId(Boolean val) {
        setSetting(PREF_CUBIC_TESTING_INTEGRATION_ID, DBBoolean.of(val).toString(null));
    }

    /**
     * @return the username of the vendor's cubic-pricing account, used to rate Flat Rate Select for accounts without
     * cubic pricing; a setting, as the vendor's credentials are not part of the program
     */
    public String getSelsavioCubicUsername() {
        return getSetting(PREF_SELSAVIO_CUBIC_USERNAME);
    }

    public void setSelsavioCubicUsername(String username) {
        setSetting(PREF_SELSAVIO_CUBIC_USERNAME, username);
    }

    public String getSelsavioCubicPassword() {
        return getSetting(PREF_SELSAVIO_CUBIC_PASSWORD);
    }

    public void setSelsavioCubicPassword(String password) {
        setSetting(PREF_SELSAVIO_CUBIC_PASSWORD, password);
    }

    /**
     * @return the package type of the settings when it is a Stamps.com one, else Package
     */
    public String getEffectiveDefaultPackageType() {
        // defaultString turns a missing setting into "" before findByName. Any name findByName
        // does not know (null) falls back to PackageType.PACKAGE, so a non-null name is returned.
        PackageType selected = PackageType.findByName(StringUtils.defaultString(getSetting(PREF_DEFAULT_PACKAGE_TYPE)));
        return selected != null ? selected.name : PackageType.PACKAGE.name;
    }

    public void setDefaultPackageType(String packageType) {
        setSetting(PREF_DEFAULT_PACKAGE_TYPE, packageType);
    }

    public boolean isCustomsFormsFolderReady() {
        // Ready only means a path is known, not that the folder exists;
        // getOrCreateEffectiveCustomFormsFolder makes it.
        return getEffectiveCustomFormsFolder() != null;
    }

    @Nullable
    public String getOrCreateEffectiveCustomFormsFolder() {
        String folder = getEffectiveCustomFormsFolder();
        if (folder != null) {
            // The result of mkdirs is ignored, so the path is returned even if the folders could
            // not be made. An existing folder is simply left as is.
            new File(folder).mkdirs();
        }
        return folder;
    }

    /**
     * @return the customs forms folder of the settings, else the program's international forms folder
     */
    @Nullable
    public String getEffectiveCustomFormsFolder() {
        String folder = getCustomFormsFolder();
        // An empty or null setting defers to the application's folder, which may itself be null.
        return StringUtils.isNotEmpty(folder) ? folder : CoreApplication.getInstance().getInternationalFormsFolder();
    }

    public String getCustomFormsFolder() {
        return getSetting(PREF_CUSTOM_FORMS_FOLDER);
    }

    public void setCustomFormsFolder(String folder) {
        setSetting(PREF_CUSTOM_FORMS_FOLDER, folder);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Adds this account's fields to the base JSON. putOpt skips null values, so an unset meter
        // number or forms folder is left out, while the package type and the three flags are
        // written with their defaults.
        return super.toJSONObject()
                .putOpt(PREF_METER_NUMBER, getMeterNumber())
                .putOpt(PREF_DEFAULT_PACKAGE_TYPE, getEffectiveDefaultPackageType())
                .putOpt(PREF_DELIVERY_CONFIRMATION, isDeliveryConfirmation())
                .putOpt(PREF_STEALTH_POSTAGE, isHiddenPostage())
                .putOpt(PREF_STRICT_ADDRESS_VALIDATION, isStrictAddressValidation())
                .putOpt(PREF_CUSTOM_FORMS_FOLDER, getCustomFormsFolder());
    }

    @Override
    public boolean matchesSettings(@NotNull JSONObject settings) {
        // Only a configured account can match, and its username must equal the settings' username
        // exactly, case included. optString gives "" for an absent key, which cannot equal a
        // non-empty username.
        return isConfigured() && getUsername().equals(settings.optString(PREF_USERNAME));
    }

    @Override
    @NotNull
    public String getTrueKeyServiceName() {
        return "Stamps.com";
    }
}
