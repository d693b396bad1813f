/*
 * Holds the application's settings as a process-wide singleton and offers typed getters and
 * setters over the key-value store that PreferencesBase manages through RegistryKey entries. Each
 * accessor reads or writes one key through getValue or setValue and casts the stored Serializable,
 * so a key's stored type must match the accessor's cast; some enums are stored as objects, others
 * as their names and parsed back with a fallback. Lists and maps are stored as Guava immutable
 * copies, so an edit means copy, modify, then store again. A few accessors add logic: the logo is
 * resolved from a file path, a base64 cache or a bundled resource and then cached; the ship origin
 * list is paired with a selected index; and a network client password is generated on first read.
 * Reloading from JSON and edits to the active origin are announced through NotificationCenter.
 */
package com.selsavio.cordage.config;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreImageUtil;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBLength;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBWeight;
import com.selsavio.orders.DeclaredValueOption;
import com.selsavio.orders.GeneralDescriptionOption;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.orders.PackingSlipOrderNumber;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class Preferences extends PreferencesBase {

    /**
     * Shared instance returned by getInstance; it is set lazily there, by the no-argument
     * constructor, or directly by setInstance.
     */
    @Nullable
    protected static Preferences instance = null;

    /**
     * Logo bytes resolved by getOptionsCachedLogo and reused until clearOptionsCachedLogo resets
     * them; being transient, they are left out of Java serialization.
     */
    @Nullable
    protected transient byte[] optionsCachedLogo = null;

    public static final String ShipOriginsDidChangeNotification = "ShipOriginsDidChangeNotification";

    /**
     * Synchronized so concurrent first calls create and load only one instance from file settings;
     * later calls return the stored reference without loading again.
     */
    public synchronized static @NotNull Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(new FileSettings());
            instance.load();
        }
        return instance;
    }

    /**
     * Replaces the shared instance without taking the getInstance lock, so the next getInstance
     * call returns this value, or builds a fresh one if it is null.
     */
    public static void setInstance(@Nullable Preferences instance) {
        Preferences.instance = instance;
    }

    /**
     * Each object built this way becomes the shared instance, replacing any earlier one.
     */
    public Preferences() {
        instance = this;
    }

    public Preferences(@NotNull FileSettings fileSettings) {
        // Passes a postponable autosave delay of 1000 and a maximum autosave delay of 10000 to
        // PreferencesBase.
        this(fileSettings, 1000, 10000);
    }

    protected Preferences(@NotNull FileSettings settings, int autosavePostponableDelay, int autoSaveMaxDelay) {
        super(settings, autosavePostponableDelay, autoSaveMaxDelay);
    }

    /**
     * The notification is posted only after reloadFromJson returns, so listeners read the new
     * values; if reloading throws, no notification is posted.
     */
    public void load(JSONObject root) throws JSONException, IOException {
        reloadFromJson(root);
        NotificationCenter.defaultCenter().postNotification(SettingsDidReloadNotification, null);
    }

    /**
     * The label given to each constant is what toString returns, so that label is the text shown
     * wherever the constant is displayed.
     */
    public enum FormNamingStyle {
        ORDER_NUMBER("Order Number"),
        PRIMARY_ID("Primary ID"),
        TRACKING_NUMBER("Tracking Number");
        final String name;

        FormNamingStyle(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    public enum ReferenceBarcodeContent {
        ORDER_NUMBER,
        PRIMARY_ID,
        TRACKING_NUMBER;
    }

    /**
     * The options for sorting items.
     */
    public enum FormItemSort {
        PART_NUMBER("Part Number"),
        PICK_LOCATION("Pick Location"),
        DESCRIPTION("Description");

        private final String name;

        FormItemSort(String name) {
            this.name = name;
        }

        /**
         * Returns the display label rather than the constant name.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The setting holds the enum object itself, not its name, so the cast succeeds only if it was
     * stored that way.
     */
    public @NotNull ReferenceBarcodeContent getOptionsReferenceBarCode() {
        return (ReferenceBarcodeContent) getValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);
    }

    /**
     * Maps the older display labels to codes, ignoring case, and returns any other stored text
     * unchanged as if it were already a code; for example "order #" gives
     * PackingSlipOrderNumber.ORDER_NUMBER.code, while a stored code passes straight through.
     */
    public String getPackingSlipOrderNumberCode() {
        String orderNumberCode = (String) getValue(RegistryKey.SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER);
        if (orderNumberCode.equalsIgnoreCase("Primary ID")) {
            return PackingSlipOrderNumber.PRIMARY_ID.code;
        }
        if (orderNumberCode.equalsIgnoreCase("Order #")) {
            return PackingSlipOrderNumber.ORDER_NUMBER.code;
        }
        if (orderNumberCode.equalsIgnoreCase("PO Number")) {
            return PackingSlipOrderNumber.PO_NUMBER.code;
        }
        if (orderNumberCode.equalsIgnoreCase("Reference 1")) {
            return PackingSlipOrderNumber.REFERENCE_1.code;
        }
        if (orderNumberCode.equalsIgnoreCase("Reference 2")) {
            return PackingSlipOrderNumber.REFERENCE_2.code;
        }

        return orderNumberCode;
    }

    public void setPackingSlipOrderNumberCode(String code) {
        setValue(RegistryKey.SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER, code);
    }

    /**
     * Looks up the normalized code and falls back to ORDER_NUMBER when no option has that code, so
     * callers always get a value.
     */
    public @NotNull PackingSlipOrderNumber getPackingSlipOrderNumber() {
        PackingSlipOrderNumber packingSlipOrderNumber = PackingSlipOrderNumber.all.getByCode(DBString.of(getPackingSlipOrderNumberCode()));
        return packingSlipOrderNumber != null ? packingSlipOrderNumber : PackingSlipOrderNumber.ORDER_NUMBER;
    }

    public void setPackingSlipOrderNumber(@NotNull PackingSlipOrderNumber packingSlipOrderNumber) {
        setPackingSlipOrderNumberCode(packingSlipOrderNumber.code);
    }

    public @NotNull PrinterSetup getPrintSetup() {
        return (PrinterSetup)getValue(RegistryKey.PRINTER_SETUP);
    }

    public double getTaxRateDefaultRate() {
        return (Double) getValue(RegistryKey.TAX_RATE_DEFAULT_RATE);
    }

    public enum TaxRateCalculationMethod {
        DEFAULT,
        TAX_TABLE
    }

    public @NotNull TaxRateCalculationMethod getTaxRateCalcMethod() {
        return (TaxRateCalculationMethod) getValue(RegistryKey.TAX_RATE_CALC_METHOD);
    }

    public enum TaxRateBasis {
        SHIP_TO_ADDRESS,
        BILL_TO_ADDRESS
    }

    public @NotNull TaxRateBasis getTaxRateMethod() {
        return (TaxRateBasis) getValue(RegistryKey.TAX_RATE_BASIS);
    }

    public void clearOptionsCachedLogo() {
        optionsCachedLogo = null;
    }

    /**
     * Tries three sources in order (the file at the configured path, the base64 cache in settings,
     * the logo bundled in the jar) and keeps the first result until clearOptionsCachedLogo is
     * called. If even the bundled resource cannot be read, an AssertionError is thrown.
     */
    public @Nullable byte[] getOptionsCachedLogo() {
        if (optionsCachedLogo != null)
            return optionsCachedLogo;

        // If there is an option logo path then read in the logo from that path.
        optionsCachedLogo = getLogoFromSettingsLogoPath();
        if (optionsCachedLogo != null)
            return optionsCachedLogo;


        // If there is an option logo in the settings logo cache then read in the logo from there.
        optionsCachedLogo = getLogoFromSettingsLogoCache();
        if (optionsCachedLogo != null)
            return optionsCachedLogo;

        // Otherwise, get the default logo.
        optionsCachedLogo = getDefaultLogo();
        if (optionsCachedLogo != null)
            return optionsCachedLogo;

        throw new AssertionError("Unable to read default logo.");
    }

    /**
     * Returns null when the file is absent or unreadable, and also when reading or resizing
     * throws, after logging the error, so the caller moves on to the next source.
     */
    private @Nullable byte[] getLogoFromSettingsLogoPath() {
        String logoPath = (String) getValue(RegistryKey.SETTINGS_LOGO_PATH);

        // First option:
        // Attempt reading logo from a file on disk. External.
        File imgFile = new File(logoPath);
        if (!imgFile.exists() || !imgFile.canRead())
            return null;

        try {
            // Passes 396 and 105 as the target dimensions to the image utility.
            byte[] imgData = CoreImageUtil.readAndResizeImageFromDisk(logoPath, 396, 105);
            return imgData;
        } catch (Exception e) {
            log.error("Failed to read logo image from file: " + imgFile.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * An empty cache string means no logo is cached; otherwise the text is base64-decoded into
     * image bytes.
     */
    private @Nullable byte[] getLogoFromSettingsLogoCache() {
        String cachedImageData = (String) getValue(RegistryKey.SETTINGS_LOGO_CACHE);
        if (!cachedImageData.isEmpty()) {
            byte[] imgData = Base64.base64Decode(cachedImageData);
            return imgData;
        }
        return null;
    }

    /**
     * Reads DEFAULT_LOGO_PATH from the application's own jar; package-private, unlike the other
     * two sources.
     */
    @Nullable byte[] getDefaultLogo() {
        // 3rd Option:
        // Read logo in from the resource in the jar file. Internal.
        byte[] imgData = CoreUtil.readFileFromJar(DEFAULT_LOGO_PATH);
        return imgData;
    }

    public void setPrintSetup(PrinterSetup pf) {
        setValue(RegistryKey.PRINTER_SETUP, pf);
    }

    public void setTaxRateDefaultRate(double taxDefaultRate) {
        setValue(RegistryKey.TAX_RATE_DEFAULT_RATE, taxDefaultRate);
    }

    public void setTaxRateCalcMethod(TaxRateCalculationMethod taxRateCalcMethod) {
        setValue(RegistryKey.TAX_RATE_CALC_METHOD, taxRateCalcMethod);
    }

    public void setTaxRateMethod(TaxRateBasis taxRateMethod) {
        setValue(RegistryKey.TAX_RATE_BASIS, taxRateMethod);
    }

    /// SHIPPING ORIGIN
    @Override
    @Nullable
    public OriginDefinition getActiveShipOrigin() {
        List<OriginDefinition> origins = getShipOrigins();
        int originPanelCurrentOrigin = (Integer) getValue(RegistryKey.SETTINGS_ORIGINS_SELECTED);
        if (originPanelCurrentOrigin < 0 || originPanelCurrentOrigin >= origins.size())
            return null;
        return origins.get(originPanelCurrentOrigin);
    }

    /**
     * Replaces the selected origin in place; when the selected index is out of range it appends
     * the definition and selects it, so with an empty list and index -1 the definition is added
     * and index 0 is selected.
     */
    public void replaceActiveShipOrigin(OriginDefinition originDefinition) {
        // The stored list is immutable, so it is copied into an ArrayList before editing.
        ArrayList<OriginDefinition> origins = new ArrayList<>(getShipOrigins());
        int originPanelCurrentOrigin = (Integer) getValue(RegistryKey.SETTINGS_ORIGINS_SELECTED);
        if (originPanelCurrentOrigin < 0 || originPanelCurrentOrigin >= origins.size()) {
            origins.add(originDefinition);
            // The list is stored before the index is updated, so the new index points at an entry
            // the stored list already contains.
            setShipOrigins(origins);
            setActiveShipOriginIndex(origins.size() - 1);
        } else {
            origins.set(originPanelCurrentOrigin, originDefinition);
            setShipOrigins(origins);
        }
    }

    public boolean alwaysOverrideShipOrigin() {
        return (Boolean) getValue(RegistryKey.ORIGIN_PANEL_OVERRIDE_ALWAYS);
    }

    public void setAlwaysOverrideShipOrigin(boolean originPanelOverrideAlways) {
        setValue(RegistryKey.ORIGIN_PANEL_OVERRIDE_ALWAYS, originPanelOverrideAlways);
    }


    public int getGenerateOrderNumberCurrent() {
        return (Integer) getValue(RegistryKey.GENERATE_ORDER_NUMBER_CURRENT);
    }

    public void setGenerateOrderNumberCurrent(int generateOrderNumberCurrent) {
        setValue(RegistryKey.GENERATE_ORDER_NUMBER_CURRENT, generateOrderNumberCurrent);
    }

    /**
     * The stored key holds the opposite flag (auto print on), so this setter and noAutoPrint both
     * invert it.
     */
    public void setDontAutoPrint(boolean state) {
        setValue(RegistryKey.AUTO_PRINT, !state);
    }

    public boolean noAutoPrint() {
        return !((Boolean) getValue(RegistryKey.AUTO_PRINT));
    }

    public void setMailServer(String server) {
        setValue(RegistryKey.EMAIL_SMTP_SERVER_HOST, server);
    }

    public @NotNull String getMailServer() {
        return (String)getValue(RegistryKey.EMAIL_SMTP_SERVER_HOST);
    }

    public void setMailUser(String user) {
        setValue(RegistryKey.EMAIL_SMTP_SERVER_USER, user);
    }

    public @NotNull String getMailUser() {
        return (String)getValue(RegistryKey.EMAIL_SMTP_SERVER_USER);
    }

    public void setMailPassword(String password) {
        setValue(RegistryKey.EMAIL_SMTP_SERVER_PASSWORD, password);
    }

    public @NotNull String getMailPassword() {
        return (String)getValue(RegistryKey.EMAIL_SMTP_SERVER_PASSWORD);
    }

    public void setMailPort(int port) {
        setValue(RegistryKey.EMAIL_SMTP_SERVER_PORT, port);
    }

    public int getMailPort() {
        return (Integer)getValue(RegistryKey.EMAIL_SMTP_SERVER_PORT);
    }

    public @NotNull String getTestEmailAddress() {
        return (String)getValue(RegistryKey.EMAIL_TEST_ADDRESS);
    }

    public void setTestEmailAddress(String testEmailAddress) {
        setValue(RegistryKey.EMAIL_TEST_ADDRESS, testEmailAddress);
    }

    /**
     * Classpath resource read by getDefaultLogo as the last fallback logo.
     */
    public static final String DEFAULT_LOGO_PATH = "/com/selsavio/images/icons/DefaultLogo.jpg";

    /**
     * This is fired after the settings are reloaded.
     */
    public static final String SettingsDidReloadNotification = "SettingsDidReloadNotification";

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Ship Origins
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public @NotNull ImmutableList<OriginDefinition> getShipOrigins() {
        // The stored list is immutable; edit it by copying, changing the copy, and passing that to
        // setShipOrigins.
        return (ImmutableList<OriginDefinition>) getValue(RegistryKey.SETTINGS_ORIGINS);
    }

    public int getActiveShipOriginIndex() {
        return (Integer) getValue(RegistryKey.SETTINGS_ORIGINS_SELECTED);
    }

    public void setActiveShipOriginIndex(int index) {
        setValue(RegistryKey.SETTINGS_ORIGINS_SELECTED, index);
    }

    /**
     * Stores an immutable copy, so later changes to the caller's list do not reach the settings;
     * ImmutableList.copyOf rejects null elements.
     */
    public void setShipOrigins(List<OriginDefinition> origins) {
        setValue(RegistryKey.SETTINGS_ORIGINS, ImmutableList.copyOf(origins));
    }

    /**
     * Reads the origin list through getInstance() but the active origin through this object. When
     * there is no active origin, indexOf returns -1 and nothing changes. Otherwise the matching
     * entry is replaced with a copy that carries the new address, and a network notification tells
     * other clients the origins changed.
     */
    public void setActiveShipOriginAddress(OrderAddress newAddress) {
        Preferences options = getInstance();
        List<OriginDefinition> origins = options.getShipOrigins();
        OriginDefinition editedOrigin = getActiveShipOrigin();

        int index = origins.indexOf(editedOrigin);
        if (index == -1)
            return;

        OriginDefinition newDefinition = editedOrigin.withAddress(newAddress);
        origins = new ArrayList<>(origins);
        origins.set(index, newDefinition);
        options.setShipOrigins(origins);
        NotificationCenter.defaultCenter().postNetworkNotification(ShipOriginsDidChangeNotification, null);
    }

    /**
     * True as soon as one origin has an address that is non-null, not empty and not incomplete;
     * false for an empty list.
     */
    public boolean isShipFromAddressSet() {
        List<OriginDefinition> originPanelOrigins = getShipOrigins();
        if (originPanelOrigins != null) {
            for (OriginDefinition def : originPanelOrigins) {
                if (def.getAddress() != null && def.getAddress().isNotEmpty() && !def.getAddress().isIncomplete()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The unit is stored by name; text that does not resolve to a unit falls back to pounds.
     */
    public @NotNull DBWeight.Unit getWeightUnits() {
        DBWeight.Unit unit = DBWeight.getUnitConstant((String) getValue(RegistryKey.WEIGHT_UNITS));
        return unit == null ? DBWeight.Unit.LBS : unit;
    }

    public void setWeightUnits(@NotNull DBWeight.Unit unit) {
        setValue(RegistryKey.WEIGHT_UNITS, unit.name());
    }

    public @NotNull Boolean isCatFishBallonMode() {
        return (Boolean) getValue(RegistryKey.CAT_FISH_BALLON_MODE);
    }

    /**
     * A null level on the "user" logger means no level was set there, so warnings are used as the
     * default.
     */
    public Level getUserSeverityLevel() {
        // If this is null, User severity has not be set and defaults to warnings.
        Level level = Logger.getLogger("user").getLevel();
        return level != null ? level : Level.WARN;
    }

    public @NotNull DBLength.Unit getLengthUnits() {
        return DBLength.Unit.getByName((String) getValue(RegistryKey.LENGTH_UNITS));
    }

    public void setLengthUnits(@NotNull DBLength.Unit units) {
        setValue(RegistryKey.LENGTH_UNITS, units.name());
    }

    /**
     * Unparseable stored text is logged and replaced by the key's default value for this call
     * only; the stored value itself is not rewritten.
     */
    public @NotNull DBMoney getOptionsHandlingMarkup() {
        String value = (String) getValue(RegistryKey.OPTIONS_HANDLING_MARKUP_MONEY);
        try {
            return DBMoney.of(value);
        } catch (IllegalArgumentException e) {
            Logger.getLogger("trace").warn("Converting invalid handling markup value " + value + " to default.");
            return DBMoney.of((String) RegistryKey.OPTIONS_HANDLING_MARKUP_MONEY.DEFAULT_VALUE);
        }
    }

    public GeneralDescriptionOption getBoxDescriptionFillingOption() {
        // The stored value is turned into text by string concatenation and resolved by name; the
        // setter stores name(), so the two match, and Default is used when the lookup gives null.
        GeneralDescriptionOption value = GeneralDescriptionOption.valueOf("" + getValue(RegistryKey.BOX_DESCRIPTION_FILLING_OPTION));
        if (value == null)
            value = GeneralDescriptionOption.Default;
        return value;
    }

    public void setBoxDescriptionFillingOption(@NotNull GeneralDescriptionOption value) {
        setValue(RegistryKey.BOX_DESCRIPTION_FILLING_OPTION, value.name());
    }

    public DeclaredValueOption getDeclaredValueFillingOption() {
        // Same text-and-name round trip as the box description option, with Default as the
        // fallback when the lookup gives null.
        DeclaredValueOption value = DeclaredValueOption.valueOf("" + getValue(RegistryKey.DECLARED_VALUE_FILLING_OPTION));
        if (value == null)
            value = DeclaredValueOption.Default;
        return value;
    }

    public void setDeclaredValueFillingOption(@NotNull DeclaredValueOption value) {
        setValue(RegistryKey.DECLARED_VALUE_FILLING_OPTION, value.name());
    }

    public void setImportAsResidentalByDefault(Boolean importAsResidentalByDefault) {
        setValue(RegistryKey.IMPORT_AS_RESIDENTAL_BY_DEFAULT, importAsResidentalByDefault);
    }

    @Override
    public @NotNull Boolean isImportAsResidentalByDefault() {
        return (Boolean) getValue(RegistryKey.IMPORT_AS_RESIDENTAL_BY_DEFAULT);
    }

    public void setAutoFillPhoneNumber(Boolean autoFillPhoneNumber) {
        setValue(RegistryKey.AUTO_FILL_PHONE_NUMBER, autoFillPhoneNumber);
    }

    public @NotNull Boolean isAutoFillPhoneNumber() {
        return (Boolean) getValue(RegistryKey.AUTO_FILL_PHONE_NUMBER);
    }

    public void setShowAutomaticZipCodeCorrections(Boolean value) {
        setValue(RegistryKey.SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS, value);
    }

    public @NotNull Boolean isShowAutomaticZipCodeCorrections() {
        return (Boolean) getValue(RegistryKey.SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS);
    }

    public @NotNull Long getWorldShipCreateUserTimeout() {
        return (Long) getValue(RegistryKey.WORLDSHIP_CREATE_USER_TIMEOUT);
    }

    public void getWorldShipCreateUserTimeout(Long worldshipCreateUserTimeout) {
        setValue(RegistryKey.WORLDSHIP_CREATE_USER_TIMEOUT, worldshipCreateUserTimeout);
    }

    public void setDisplayImportedOrders(Boolean displayImportedOrders) {
        setValue(RegistryKey.DISPLAY_IMPORTED_ORDERS, displayImportedOrders);
    }

    public @NotNull Boolean isDisplayImportedOrders() {
        return (Boolean) getValue(RegistryKey.DISPLAY_IMPORTED_ORDERS);
    }

    public @NotNull DBString getDefaultContentType() {
        return DBString.of((String) getValue(RegistryKey.DEFAULT_CONTENT_TYPE));
    }

    public void setDefaultContentType(@NotNull DBString contentType) {
        // Stores the content type as a string, and the getter wraps it back with DBString.of.
        setValue(RegistryKey.DEFAULT_CONTENT_TYPE, contentType.toString(null));
    }

    public boolean isAutoImportEnabled() {
        // Boolean.valueOf gives true only for the text "true" in any case, so a missing module
        // value reads as disabled; the value is read through getInstance() but written through
        // this object.
        return Boolean.valueOf(getInstance().getModuleValue("Auto Import V1", "IS_ENABLED"));
    }

    public void setAutoImportEnabled(boolean enabled) {
        setModuleValue("Auto Import V1", "IS_ENABLED", Boolean.toString(enabled));
    }

    public Boolean getDialogOption(String key) {
        // ImmutableMap.get returns null for a key that was never set, so callers must handle a
        // null result.
        ImmutableMap<String, Boolean> options = (ImmutableMap<String, Boolean>) getValue(RegistryKey.DIALOG_OPTIONS);
        return options.get(key);
    }
    public void setDialogOption(String fieldName, Boolean setting) {
        // Copies the immutable map, adds or overwrites the entry, and stores a new immutable copy;
        // ImmutableMap.copyOf rejects null values, so setting must be non-null.
        ImmutableMap<String, Boolean> dialogOptions = (ImmutableMap<String, Boolean>) getValue(RegistryKey.DIALOG_OPTIONS);
        HashMap<String, Boolean> map = new HashMap<>(dialogOptions);
        map.put(fieldName, setting);
        setValue(RegistryKey.DIALOG_OPTIONS, ImmutableMap.copyOf(map));
    }

    /**
     * Returns the stored encoded form. On first use, when nothing is stored, an 8-character
     * alphanumeric password is generated with SecureRandom, saved through
     * setNetworkClientsPassword (which encodes it), and read back, so every later call returns
     * that same value.
     */
    public String getNetworkClientsPasswordEncoded() {
        String password = String.valueOf(getValue(RegistryKey.NETWORK_CLIENT_PASSWORD));
        if (password.isEmpty()) {
            // Generate a random password and store it.
            setNetworkClientsPassword(RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom()));
            password = String.valueOf(getValue(RegistryKey.NETWORK_CLIENT_PASSWORD));
        }
        return password;
    }

    /**
     * Decodes the value from getNetworkClientsPasswordEncoded, so reading it can generate and
     * store a password.
     */
    public @Nullable String getNetworkClientsPassword() {
        return CoreUtil.decode(getNetworkClientsPasswordEncoded());
    }

    /**
     * Null or empty input is ignored, so an existing password cannot be cleared through this
     * method.
     */
    public void setNetworkClientsPassword(@Nullable String password) {
        if (password == null || password.isEmpty())
            return;

        setValue(RegistryKey.NETWORK_CLIENT_PASSWORD, CoreUtil.encode(password));
    }

    public @NotNull Boolean isReadyCloudEnabled() {
        return (Boolean) getValue(RegistryKey.READY_CLOUD_ENABLED);
    }
    public void setReadyCloudEnabled(Boolean enabled) {
        setValue(RegistryKey.READY_CLOUD_ENABLED, enabled);
    }

    /**
     * Each argument is applied on its own; a null or empty one leaves that stored value as it was,
     * so the name can change without the address.
     */
    public void setPreferredNetworkServer(@Nullable String address, @Nullable String serverName) {
        if (address != null && !address.isEmpty()) {
            setValue(RegistryKey.NETWORK_PREFERRED_SERVER_HOST_ADDRESS, address);
        }
        if (serverName != null && !serverName.isEmpty()) {
            setValue(RegistryKey.NETWORK_PREFERRED_SERVER_NAME, serverName);
        }
    }

    /**
     * A missing value reads as an empty string so callers need no null check; the same holds for
     * the server name and the SOCKS proxy.
     */
    public @NotNull String getPreferredServerAddress() {
        Serializable value = getValue(RegistryKey.NETWORK_PREFERRED_SERVER_HOST_ADDRESS);
        return value != null ? String.valueOf(value) : "";
    }

    public @NotNull String getPreferredServerName() {
        Serializable value = getValue(RegistryKey.NETWORK_PREFERRED_SERVER_NAME);
        return value != null ? String.valueOf(value) : "";
    }

    public @NotNull String getSocksProxy() {
        Serializable value = getValue(RegistryKey.SOCKS_PROXY);
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * Copies the outer map and each inner map into HashMaps, so callers can change the result
     * without affecting stored settings.
     */
    public @NotNull HashMap<String, HashMap<String, Object>> getStateRates() {
        // Copies each inner map as well.
        ImmutableMap<String, ImmutableMap<String, Object>> map = (ImmutableMap<String, ImmutableMap<String, Object>>) getValue(RegistryKey.STATE_RATES);
        HashMap<String, HashMap<String, Object>> rates = new HashMap<>();
        for (String key : map.keySet()) {
            rates.put(key, new HashMap<>(map.get(key)));
        }
        return rates;
    }

    /**
     * Only the outer map is copied into an ImmutableMap here.
     */
    public void setStateRates(Map<String, ? extends Map<String, Object>> rates) {
        setValue(RegistryKey.STATE_RATES, ImmutableMap.copyOf(rates));
    }


    /**
     * Nullable: the stored value is cast as it is and may be null.
     */
    public @Nullable String getCreateOrderLastSelectedCountry() {
        return (String) getValue(RegistryKey.CREATE_ORDER_LAST_SELECTED_COUNTRY);
    }

    public void setCreateOrderLastSelectedCountry(@Nullable String country) {
        setValue(RegistryKey.CREATE_ORDER_LAST_SELECTED_COUNTRY, country);
    }

    public boolean isLinkedOrdersSectionEnableUpdate() {
        // Reads through the base class's boolean helper instead of a direct cast.
        return getBool(RegistryKey.LINKED_ORDERS_SECTION_ENABLE_UPDATE);
    }

    public void setLinkedOrdersSectionEnableUpdate(boolean value) {
        setValue(RegistryKey.LINKED_ORDERS_SECTION_ENABLE_UPDATE, value);
    }

    /**
     * Both status settings are kept as single strings with no parsing here, so callers decide
     * their format.
     */
    public String getReadyCloudImportBillingStatuses() {
        return (String) getValue(RegistryKey.READYCLOUD_BILLING_STATUSES);
    }
    public String getReadyCloudImportShippingStatuses() {
        return (String) getValue(RegistryKey.READYCLOUD_SHIPPING_STATUSES);
    }

    public void setReadyCloudImportBillingStatuses(@NotNull String value) {
        setValue(RegistryKey.READYCLOUD_BILLING_STATUSES, value);
    }
    public void setReadyCloudImportShippingStatuses(@NotNull String value) {
        setValue(RegistryKey.READYCLOUD_SHIPPING_STATUSES, value);
    }

}
