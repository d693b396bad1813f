/*
 * Represents a Pitney Bowes shipper account whose state lives in a ModuleConfiguration of string
 * settings under fixed keys. The email id serves as the username, and an account counts as
 * configured exactly when that username is non-empty. Package type, delivery confirmation and
 * strict address validation are read and written as text, booleans going through DBBoolean, and
 * toJSONObject adds all three to the parent's JSON. The shared account type is built once, when
 * the class is initialised, through the factory that PitneyBowesAccountTypeFactoryProvider holds
 * at that moment.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShipperPostageAccount;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.orders.ValueAccessor;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PitneyBowesAccount extends ShipperPostageAccount {
  private static final String PREF_EMAIL_ID = "emailId";
  private static final String PREF_DEFAULT_PACKAGE_TYPE = "defaultPackageType";
  private static final String PREF_DELIVERY_CONFIRMATION = "deliveryConfirmation";
  private static final String PREF_STRICT_ADDRESS_VALIDATION = "strictAddressValidation";

  /**
   * Reads and writes the delivery-confirmation flag in the settings map, storing the DBBoolean as
   * text and parsing it back on read.
   */
  private final ValueAccessor<DBBoolean, ModuleConfiguration> deliveryConfirmationAccessor = new ValueAccessor<DBBoolean, ModuleConfiguration>() {
    @Override
    public void setValue(@NotNull final ModuleConfiguration settings, @NotNull final DBBoolean value) {
      settings.setValue(PREF_DELIVERY_CONFIRMATION, value.toString(null));
    }

    @Override
    public DBBoolean getValue(@NotNull final ModuleConfiguration settings) {
      return DBBoolean.of(settings.get(PREF_DELIVERY_CONFIRMATION));
    }
  };

  /**
   * Built during class initialisation, so a replacement factory set on the provider afterwards
   * does not change this type; the email id setting is named as the username property.
   */
  public static AccountType PITNEYBOWES_ACCOUNT_TYPE =
          PitneyBowesAccountTypeFactoryProvider.getInstance()
                  .getPitneyBowesAccountTypeFactory()
                  .makeAccountType("PitneyBowes",
                          Icons.pitneyBowesSmallIcon,
                          Icons.pitneyBowesMediumIcon)
                  .setUsernamePropertyName(PREF_EMAIL_ID)
                  .setOrder(5);

  public PitneyBowesAccount(@NotNull final AccountType accountType,
                            @NotNull final ShippingModule module,
                            @NotNull final ModuleConfiguration settings) {
    super(accountType, module, settings);
  }

  public PitneyBowesAccount(@NotNull final ShippingModule module, @NotNull final ModuleConfiguration settings) {
    super(PITNEYBOWES_ACCOUNT_TYPE, module, settings);
  }

  // creates an account with empty settings
  public PitneyBowesAccount(@NotNull final ShippingModule module) {
    this(module, new ModuleConfiguration(null, new HashMap<String, String>()));
  }

  @Override
  public boolean isConfigured() {
    return StringUtils.isNotEmpty(getUsername());
  }

  @Override
  public boolean areAllRequiredPropertiesMissing() {
    return StringUtils.isEmpty(getUsername());
  }

  @Override
  @NotNull
  public String getDescription() {
    return isConfigured() ? getUsername() : super.getDescription();
  }

  @Nullable
  public String getDefaultPackageType() {
    // Keeps the stored text only if it names a shape case-insensitively; "letter" is returned as
    // "letter", while null or "Crate" gives "Package".
    String selected = getSetting(PREF_DEFAULT_PACKAGE_TYPE);
    if (PitneyBowesMailpieceShape.match(selected) == null) {
      return PitneyBowesMailpieceShape.Package.toString();
    } else {
      return selected;
    }
  }

  public void setDefaultPackageType(String defaultPackageType) {
    this.setSetting(PREF_DEFAULT_PACKAGE_TYPE, defaultPackageType);
  }

  @Override
  public boolean isDeliveryConfirmation() {
    DBBoolean value = deliveryConfirmationAccessor.getValue(settings);
    return value.booleanValue(false);
  }

  public void setDeliveryConfirmation(boolean value) {
    deliveryConfirmationAccessor.setValue(settings, DBBoolean.of(value));
  }

  public boolean isStrictAddressValidation() {
    return DBBoolean.of(getSetting(PREF_STRICT_ADDRESS_VALIDATION)).booleanValue(false);
  }

  public void setStrictAddressValidation(boolean value) {
    this.setSetting(PREF_STRICT_ADDRESS_VALIDATION, DBBoolean.of(value).toString(null));
  }

  @Override
  public JSONObject toJSONObject() throws JSONException {
    // putOpt skips null values, but none arises here: the package type falls back to Package and
    // the two flags are boxed booleans.
    return super.toJSONObject()
            .putOpt(PREF_DEFAULT_PACKAGE_TYPE, getDefaultPackageType())
            .putOpt(PREF_DELIVERY_CONFIRMATION, isDeliveryConfirmation())
            .putOpt(PREF_STRICT_ADDRESS_VALIDATION, isStrictAddressValidation());
  }

  @Override
  public boolean matchesSettings(@NotNull JSONObject settings) {
    // isConfigured runs first so a null or empty username never reaches equals; optString yields
    // an empty string for a missing key, which never equals a configured username.
    return isConfigured() && getUsername().equals(settings.optString(PREF_EMAIL_ID));
  }

  @NotNull
  @Override
  public String getTrueKeyServiceName() {
    return "Pitney Bowes";
  }
}
