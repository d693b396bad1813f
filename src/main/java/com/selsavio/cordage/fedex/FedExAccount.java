/*
 * Keeps a FedEx account as string entries in the module configuration. Each property is read and
 * written through getSetting and setSetting under one of the key constants, with conversion on the
 * way: booleans through Boolean.valueOf and toString, masked label data as an int bit set, the tax
 * id type by its code, and the endorsement by its enum name. The address is an AccountAddress over
 * the same settings. isConfigured needs account number, meter number, user name and password all
 * non-blank, while areAllRequiredPropertiesMissing needs all four blank, so a partly filled
 * account satisfies neither. checkClientProductIntegration compares the product id and version
 * stored at registration with the live integration data.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.fedex.ws.IntegrationData;
import com.selsavio.cordage.registration.accounts.AccountAddress;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.Country;
import com.selsavio.cordage.updater.Modernizable;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.TaxIdType;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A FedEx account: the account number with the key, password and meter number that FedEx issued at registration,
 * kept in the module configuration, plus the account's shipping defaults.
 */
public class FedExAccount extends ShipperAccount implements Modernizable {

  /**
   * The base class's user name and password are stored under the property names "username" and
   * "password".
   */
  public static AccountType FEDEX_ACCOUNT_TYPE = new AccountType("FedEx", Icons.fedexSmallIcon, Icons.fedexMediumIcon)
      .setUsernamePropertyName("username").setPasswordPropertyName("password");

  /** Module setting read by CoreShipHandler as well. */
  static final String ADVANCE_ADDRESS_VALIDATION = "FEDEX_ADVANCE_ADDRESS_VALIDATION_MODE";

  /**
   * Keys of the account's entries in the settings. The getters and setters below read and write
   * values under them.
   */
  static final String ACCOUNT_NUMBER = "accountNumber";
  static final String METER_NUMBER = "meterNumber";
  static final String CLIENT_PRODUCT_ID = "clientProductId";
  static final String CLIENT_PRODUCT_VERSION = "clientProductVersion";
  static final String SMARTPOST_HUB_ID = "smartPostHubId";
  static final String SMARTPOST_ANCILLARY_ENDORSEMENT = "smartPostAncillaryEndorsement";
  static final String MASKED_LABEL_DATA = "maskedLabelData";
  static final String SHIP_FROM_TAX_ID = "shipFromTaxId";
  static final String SHIP_FROM_TAX_ID_TYPE = "shipFromTaxIdType";
  static final String USE_THIRD_PARTY_BILLING = "useThirdPartyBilling";
  static final String THIRD_PARTY_ACCOUNT = "thirdPartyAccount";
  static final String THIRD_PARTY_COUNTRY = "thirdPartyCountry";
  static final String DEFAULT_PACKAGE_TYPE = "defaultPackageType";
  static final String DEFAULT_ONE_RATE = "defaultOneRate";
  /**
   * A second set of credentials, kept apart from the live ones, for test mode.
   */
  static final String TEST_MODE_ACCOUNT_NUMBER = "testModeAccountNumber";
  static final String TEST_MODE_METER_NUMBER = "testModeMeterNumber";
  static final String TEST_MODE_USER_KEY = "testModeUserKey";
  static final String TEST_MODE_USER_PASSWORD = "testModeUserPassword";

  @NotNull
  private final AccountAddress address;

  /**
   * Passes null for both the settings and the module.
   */
  public FedExAccount() {
    this(null, null);
  }

  public FedExAccount(@Nullable ModuleConfiguration settings, @Nullable FedExShipModule module) {
    super(FEDEX_ACCOUNT_TYPE, module, settings);
    // Uses the settings field that the base constructor has just set, so the address reads and
    // writes the same configuration as the other properties.
    address = new AccountAddress(this.settings);
  }

  @Nullable
  @Override
  public String getDescription() {
    // Once the account is configured, it is described by its account number. Otherwise the base's
    // description is used.
    return isConfigured() ? getAccountNumber() : super.getDescription();
  }

  public String getAccountNumber() {
    return getSetting(ACCOUNT_NUMBER);
  }

  public void setAccountNumber(String accountNumber) {
    setSetting(ACCOUNT_NUMBER, accountNumber);
  }

  @Nullable
  public String getMeterNumber() {
    return getSetting(METER_NUMBER);
  }

  public void setMeterNumber(String meterNumber) {
    setSetting(METER_NUMBER, meterNumber);
  }

  public void setClientProductId(String clientProductId) {
    setSetting(CLIENT_PRODUCT_ID, clientProductId);
  }

  public void setClientProductVersion(String clientProductVersion) {
    setSetting(CLIENT_PRODUCT_VERSION, clientProductVersion);
  }

  public String getSmartPostHubId() {
    return getSetting(SMARTPOST_HUB_ID);
  }

  public void setSmartPostHubId(String hubId) {
    setSetting(SMARTPOST_HUB_ID, hubId);
  }

  @Nullable
  public SmartPostAncillaryEndorsement getSmartPostAncillaryEndorsement() {
    String endorsement = getSetting(SMARTPOST_ANCILLARY_ENDORSEMENT);
    // A blank setting gives null. Any other text must be an exact constant name, or valueOf throws
    // IllegalArgumentException.
    return StringUtils.isBlank(endorsement) ? null : SmartPostAncillaryEndorsement.valueOf(endorsement);
  }

  public void setSmartPostAncillaryEndorsement(String endorsement) {
    setSetting(SMARTPOST_ANCILLARY_ENDORSEMENT, endorsement);
  }

  public MaskedLabelData[] getMaskedLabelData() {
    String bits = getSetting(MASKED_LABEL_DATA);
    // A blank setting counts as 0, the empty bit set. Text that is not a number makes parseInt
    // throw NumberFormatException.
    return MaskedLabelData.fromIntToArray(StringUtils.isBlank(bits) ? 0 : Integer.parseInt(bits));
  }

  public void setMaskedLabelData(MaskedLabelData[] maskedLabelData) {
    // Stored as the decimal text of the bit set, which is the form the getter parses back.
    setSetting(MASKED_LABEL_DATA, String.valueOf(MaskedLabelData.fromArrayToInt(maskedLabelData)));
  }

  public DBString getShipFromTaxId() {
    return DBString.of(getSetting(SHIP_FROM_TAX_ID));
  }

  public void setShipFromTaxId(DBString shipFromTaxId) {
    // Passes null as the fallback text for the stored value.
    setSetting(SHIP_FROM_TAX_ID, shipFromTaxId.toString(null));
  }

  public TaxIdType getShipFromTaxIdType() {
    return TaxIdType.values.getByCode(DBString.of(getSetting(SHIP_FROM_TAX_ID_TYPE)));
  }

  public void setShipFromTaxIdType(TaxIdType taxIdType) {
    // A null type stores null, which removes the type.
    setSetting(SHIP_FROM_TAX_ID_TYPE, taxIdType != null ? taxIdType.code : null);
  }

  public boolean isUseThirdPartyBilling() {
    // Boolean.valueOf reads an unset entry, or any text other than "true" in any case, as false.
    return Boolean.valueOf(getSetting(USE_THIRD_PARTY_BILLING));
  }

  public void setUseThirdPartyBilling(boolean useThirdPartyBilling) {
    setSetting(USE_THIRD_PARTY_BILLING, Boolean.toString(useThirdPartyBilling));
  }

  public String getThirdPartyAccount() {
    return getSetting(THIRD_PARTY_ACCOUNT);
  }

  public void setThirdPartyAccount(String thirdPartyAccount) {
    setSetting(THIRD_PARTY_ACCOUNT, thirdPartyAccount);
  }

  @Nullable
  public Country getThirdPartyCountry() {
    String country = getSetting(THIRD_PARTY_COUNTRY);
    // Only an absent entry gives null. Any stored text, even blank text, becomes a Country.
    return country == null ? null : new Country(DBString.of(country));
  }

  public void setThirdPartyCountry(String thirdPartyCountry) {
    setSetting(THIRD_PARTY_COUNTRY, thirdPartyCountry);
  }

  /**
   * @return who pays the shipping charges of an order that names no payor
   */
  public FedExOrder.PaymentOption getDefaultShippingChargesPayor() {
    // Third-party billing when the flag is set, otherwise the sender pays.
    return isUseThirdPartyBilling() ? FedExOrder.PaymentOption.THIRD_PARTY : FedExOrder.PaymentOption.SENDER;
  }

  public boolean isAdvanceAddressValidation() {
    // Read from the module's settings rather than the account's, so every account of the module
    // shares the value. It reads false when there is no module.
    return getModule() != null && Boolean.valueOf(getModule().getSetting(ADVANCE_ADDRESS_VALIDATION));
  }

  public void setAdvanceAddressValidation(boolean advanceAddressValidation) {
    // Writes to the module's settings, so this needs a module.
    getModule().setSetting(ADVANCE_ADDRESS_VALIDATION, Boolean.toString(advanceAddressValidation));
  }

  public String getDefaultPackageType() {
    return getSetting(DEFAULT_PACKAGE_TYPE);
  }

  public void setDefaultPackageType(String value) {
    setSetting(DEFAULT_PACKAGE_TYPE, value);
  }

  @NotNull
  public DBBoolean getDefaultOneRate() {
    // The unset-or-text form of the setting is passed straight to DBBoolean.of.
    return DBBoolean.of(getSetting(DEFAULT_ONE_RATE));
  }

  public String getTestModeAccountNumber() {
    return getSetting(TEST_MODE_ACCOUNT_NUMBER);
  }

  public void setTestModeAccountNumber(String accNumber) {
    setSetting(TEST_MODE_ACCOUNT_NUMBER, accNumber);
  }

  public String getTestModeMeterNumber() {
    return getSetting(TEST_MODE_METER_NUMBER);
  }

  public void setTestModeMeterNumber(String meterNumber) {
    setSetting(TEST_MODE_METER_NUMBER, meterNumber);
  }

  public String getTestModeUserKey() {
    return getSetting(TEST_MODE_USER_KEY);
  }

  public void setTestModeUserKey(String userKey) {
    setSetting(TEST_MODE_USER_KEY, userKey);
  }

  public String getTestModeUserPassword() {
    return getSetting(TEST_MODE_USER_PASSWORD);
  }

  public void setTestModeUserPassword(String userPassword) {
    setSetting(TEST_MODE_USER_PASSWORD, userPassword);
  }

  public AccountAddress getAddress() {
    // Returns the same AccountAddress on every call.
    return address;
  }

  public void setAddress(@NotNull OrderAddress address) {
    // Copies the given address into the existing AccountAddress, so objects got earlier from
    // getAddress see the new values.
    this.address.updateFrom(address);
  }

  public OrderAddress getEffectiveAccountAddress() {
    // The effective address is simply the account address.
    return getAddress();
  }

  /**
   * FedEx ties the credentials to the product that registered them: a live account registered by another product id
   * or version must be registered again.
   */
  public void checkClientProductIntegration() throws Exception {
    IntegrationData live = IntegrationData.liveIntegrationData;
    // Both stored values must equal the live ones. An unset product id or version never equals
    // them, so an account without them also throws.
    if (!live.productId.equals(getSetting(CLIENT_PRODUCT_ID)) || !live.productVersion.equals(getSetting(CLIENT_PRODUCT_VERSION))) {
      throw new Exception("The FedEx account " + getAccountNumber() + " was registered by another version of the program: register it again.");
    }
  }

  @Override
  public boolean isConfigured() {
    // All four credentials must be non-blank. An account with three of them set is not configured.
    return StringUtils.isNotBlank(getAccountNumber()) && StringUtils.isNotBlank(getMeterNumber())
        && StringUtils.isNotBlank(getUsername()) && StringUtils.isNotBlank(getPassword());
  }

  @Override
  public boolean areAllRequiredPropertiesMissing() {
    // True only when all four are blank. An account with one credential set is neither missing nor
    // configured.
    return StringUtils.isBlank(getAccountNumber()) && StringUtils.isBlank(getMeterNumber())
        && StringUtils.isBlank(getUsername()) && StringUtils.isBlank(getPassword());
  }

  /**
   * Nothing to bring up to date: the account keeps what registration gave.
   */
  public boolean needsModernizing() {
    // Always false, so modernize is never needed and does nothing.
    return false;
  }

  @Override
  public void modernize() {
  }
}
