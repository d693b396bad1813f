/*
 * Defines each stored setting as an enum constant carrying its default value, the list of classes
 * allowed under it, and its key name. When a constant gives only a default, the constructor
 * derives the allowed classes from that default. It also works out, from the default's runtime
 * class, whether the default is of a fixed kind. forName maps a stored name back to a constant
 * without regard to case, so text names and the constants' own names stay interchangeable.
 */
package com.selsavio.cordage.config;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selsavio.cordage.smartsearch.SmartSearchInterface;
import com.selsavio.cordage.util.dbtypes.DBType;
import com.selsavio.orders.DeclaredValueOption;
import com.selsavio.orders.GeneralDescriptionOption;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.orders.PackingSlipOrderNumber;
import com.selsavio.plugins.automation.AutomationRulesList;

import java.io.Serializable;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry keys together with their default values and the types that may be stored under them.
 */
public enum RegistryKey {
  /**
   * A single-argument constant takes its allowed type list from the default's runtime class, so
   * Boolean.FALSE here yields TYPES of just Boolean and sets immutable to true.
   */
  ACCOUNTS_PAGE_SKIPPED(Boolean.FALSE),
  CONTAINER_DIALOG_PROMPT(Boolean.TRUE),
  ORDERS_PANEL_IMPORT_TYPE("SelsaVio XML"),
  ORDERS_LAST_XML_IMPORT_TYPE("SelsaVio XML"),
  ORDERS_LAST_CSV_IMPORT_TYPE("Sample Map CSV"),
  ORDERS_PANEL_DISPLAY_ALERTS(Boolean.TRUE),
  ORDERS_PANEL_OVERWRITE(Boolean.FALSE),
  ORDERS_PANEL_DEFAULT_IMPORT_DIR(""),
  SETTINGS_LOGO_PATH("defaultLogo.jpg"),
  SETTINGS_LOGO_CACHE(""),
  SETTINGS_TERMS("(Sales Tax has been charged as required by State Law)\nAll amounts are shown as U.S. Dollars"),
  SETTINGS_ORDER_TERMS_OVERRIDE(Boolean.FALSE),
  SETTINGS_ORDER_MESSAGE(""),
  SETTINGS_ORDER_MESSAGE_OVERRIDE(Boolean.FALSE),
  SETTINGS_FORM_STYLE("ReadyLabel TFLG1 Style A"),
  SETTINGS_FORM_NAME(Preferences.FormNamingStyle.ORDER_NUMBER),
  SETTINGS_REFERENCE_DEFAULT(ReferenceDefaultContent.NONE),
  SETTINGS_REFERENCE_2_DEFAULT(ReferenceDefaultContent.NONE),
  SETTINGS_FORM_ITEM_SORT(Preferences.FormItemSort.PART_NUMBER),
  SETTINGS_FORM_REFERENCE_BARCODE(Preferences.ReferenceBarcodeContent.ORDER_NUMBER),
  SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER(PackingSlipOrderNumber.ORDER_NUMBER.code),
  /**
   * Container keys use the two-argument form, which names the container class first and then its
   * element class: here, ImmutableList holding OriginDefinition. The empty default is an
   * ImmutableList, so immutable is true.
   */
  SETTINGS_ORIGINS(ImmutableList.of(), ImmutableList.of(ImmutableList.class, OriginDefinition.class)),
  SETTINGS_ORIGINS_SELECTED(-1),
  OPTIONS_ADD_BOX_WEIGHT(Boolean.FALSE),
  /**
   * 0f boxes to Float, which is not among the classes the constructor checks, so this key reports
   * immutable as false; the same holds for the Double default of TAX_RATE_DEFAULT_RATE.
   */
  OPTIONS_BOX_WEIGHT(0f),
  OPTIONS_CALCULATE_SH(Boolean.FALSE),
  OPTIONS_HANDLING_MARKUP_MONEY("0 USD"),
  OPTIONS_DISABLE_PARALLEL_PRINT(Boolean.FALSE),
  OPTIONS_DISABLE_PRINT_PRICE(Boolean.FALSE),
  /**
   * Each HashMap default is a single object held by the constant itself, so every reader of
   * DEFAULT_VALUE shares it; its TYPES list is just HashMap and immutable is false.
   */
  COMBO_MEMORY(new HashMap<>()),
  COLUMN_MEMORY(new HashMap<>()),
  WINDOW_MEMORY(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, ImmutableList.class)),
  FILE_DIALOG_MEMORY(new HashMap<>()),
  SASH_FORM_MEMORY(new HashMap<>()),
  PRODUCT_DEFAULT_IMPORT_FOLDER(""),
  INSPECTOR_STATE(new HashMap<>()),
  SWT_ABSTRACT_TABLE_STATE_COLUMNS(new HashMap<>()),
  SWT_ABSTRACT_TABLE_STATE_SORT(new HashMap<>()),
  INSPECTOR_MODEL_ROWS(new HashMap<>()),
  VIEW_CONTROLLER_OPEN_COUNT(new HashMap<>()),
  CREATE_ORDER_NUMBER(0L),
  CREATE_ORDER_PREFIX("TRUE"),
  CREATE_ORDER_LAST_SELECTED_COUNTRY(""),
  CHARGES_SUBTOTAL_METHOD("imported"),
  CHARGES_SNH_METHOD("imported"),
  CHARGES_TAX_METHOD("imported"),
  CHARGES_TOTAL_METHOD("imported"),
  SETTINGS_DEFAULT_SHIP_VIA("UPS"),
  SETTINGS_DEFAULT_SHIP_TYPE(""),
  ADDRESSBOOK_IMPORT_FORMAT(""),
  DEFAULT_INSURANCE_TYPE(""),
  THERMAL_PRINT_DPI(203),
  WEIGHT_UNITS("LBS"),
  LENGTH_UNITS("IN"),
  DEFAULT_MAP_NAME(""),
  MYSQL_STARTUP_TIMEOUT(10000),
  MYSQL_SHUTDOWN_TIMEOUT(15000),
  ODBC_RESULT_BY_INDEX(Boolean.FALSE),
  BOX_DESCRIPTION_FILLING_OPTION(GeneralDescriptionOption.Default.name()),
  DECLARED_VALUE_FILLING_OPTION(DeclaredValueOption.None.name()),
  IMPORT_AS_RESIDENTAL_BY_DEFAULT(Boolean.FALSE),
  AUTO_FILL_PHONE_NUMBER(Boolean.FALSE),
  SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS(Boolean.FALSE),
  PRINTER_SETUP(new PrinterSetup()),
  TAX_RATE_DEFAULT_RATE(0.0),
  TAX_RATE_CALC_METHOD(Preferences.TaxRateCalculationMethod.DEFAULT),
  TAX_RATE_BASIS(Preferences.TaxRateBasis.SHIP_TO_ADDRESS),
  ORIGIN_PANEL_OVERRIDE_ALWAYS(Boolean.FALSE),
  GENERATE_ORDER_NUMBER_CURRENT(1000),
  AUTO_PRINT(Boolean.TRUE),
  EMAIL_SMTP_SERVER_HOST(""),
  EMAIL_SMTP_SERVER_PORT(25),
  EMAIL_SMTP_SERVER_USER(""),
  EMAIL_SMTP_SERVER_PASSWORD(""),
  EMAIL_TEST_ADDRESS(""),
  WORLDSHIP_CREATE_USER_TIMEOUT(30000L),
  THERMAL_BYPASS_JASPER(Boolean.TRUE),
  DISPLAY_IMPORTED_ORDERS(Boolean.FALSE),
  DEFAULT_CONTENT_TYPE(""),
  CAT_FISH_BALLON_MODE(Boolean.FALSE),
  PRINT_FORCE_DPI(Boolean.FALSE),
  PRINT_BLACK_AND_WHITE(Boolean.TRUE),
  TRACKING_URL_UPS("http://www.ups.com/WebTracking/track"),
  TRACKING_URL_FEDEX("http://www.fedex.com/Tracking?cntry_code=us"),
  TRACKING_URL_USPS("http://www.usps.com/shipping/trackandconfirm.htm"),
  TRACKING_URL_MAIL_INNOVATIONS("http://www.ups-mi.net/packageID/"),
  TRACKING_URL_APC("http://www.apc-pli.com/"),
  RECIPES_AUTOMATIC(new HashMap<>()),
  LAST_IMPORT_TRUE_IDS(ImmutableList.of(), ImmutableList.of(ImmutableList.class, Long.class)),
  LAST_PRODUCT_IMPORT_TIME(0L),
  NETWORK_SERVER_TCP_PORT(3336),
  NETWORK_SERVER_UDP_PORT(3336),
  NETWORK_TIMEOUT(15000),
  NETWORK_CLIENT_PASSWORD(""),
  NETWORK_PREFERRED_SERVER_HOST_ADDRESS(""),
  NETWORK_PREFERRED_SERVER_NAME(""),
  NETWORK_NODE_TO_COLOR(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, String.class)),
  NETWORK_NODE_ID_TO_NAME(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, String.class)),
  READY_CLOUD_ENABLED(Boolean.TRUE),
  READYCLOUD_TEST_MODE(Boolean.FALSE),
  READYCLOUD_ACTIVATION_DIALOG_SHOWN(""),
  DATABASE_PORT(3337),
  DIALOG_OPTIONS(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, Boolean.class)),
  OLDEST_BACKUP_TIME(0L),
  SOCKS_PROXY(""),
  ENDICIA_TEMP_SETTING_CONFIRMATION_NUMBER(""),
  ENDICIA_TEMP_SETTING_GENERATED_PASS(""),
  ENDICIA_TEMP_SETTING_USER_PASS(""),
  MODULES(new HashMap<>()),
  STATE_RATES(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, ImmutableMap.class)),
  READYCLOUD_BACKUPINFO_DIALOG_SHOWN(""),
  READYCLOUD_BACKUPINFO_DIALOG_NEXTTIME(0L),
  READYCLOUD_SIGNUP_NEXTTIME(0L),
  READYCLOUD_TOKEN(""),
  READYCLOUD_LOGIN(""),
  READYCLOUD_USER_COMPANY_ID(0L),
  READYCLOUD_BILLING_STATUSES("paid,unknown"),
  READYCLOUD_SHIPPING_STATUSES(""),
  EXPRESS1_OPTIN_NEXTTIME(0L),
  PRODUCT_PACKAGING_COLUMN_ADDED(Boolean.FALSE),
  LINKED_ORDERS_SECTION_ENABLE_UPDATE(Boolean.FALSE),
  SMART_SEARCHES(ImmutableList.of(), ImmutableList.of(ImmutableList.class, SmartSearchInterface.class)),
  AUTOMATION_RULES(new AutomationRulesList()),
  SAVED_BY_BUILD(0L),
  KEY_SERVICE_URL(""),
  CHECK_IP_URL(""),
  ODBC_SERVER_URL("jdbc:mariadb://127.0.0.1:3306/"),
  READYCLOUD_URL(""),
  GOOGLE_CURRENCY_URL(""),
  ENDICIA_URL(""),
  USPS_URL(""),
  STAMPS_URL(""),
  EXPRESS1_URL(""),
  EXPRESS1_RATES_URL(""),
  PITNEY_BOWES_URL(""),
  SHIPSURANCE_URL(""),
  UPS_URL(""),
  UPS_DEVELOPER_LICENSE_NUMBER("DEVELOPER-LICENSE-NUMBER"),
  UPS_DEVELOPER_USERNAME("developer"),
  UPS_DEVELOPER_PASSWORD("developer-password"),
  UPS_DEVELOPER_ACCESS_KEY("DEVELOPER-ACCESS-KEY"),
  DUNS_SERVICE_URL(""),
  TRANSACTION_RANGES(ImmutableMap.of(), ImmutableList.of(ImmutableMap.class, String.class, ImmutableList.class, Long.class)),
  CUSTOMER_TRANSACTION_NUMBER(0L),
  SMARTPOST_EPDI(Boolean.FALSE),

  ;


  /**
   * An immutable list of supported types of that may be stored in this key.
   */
  final ImmutableList<Class<? extends Serializable>> TYPES;

  /**
   * The default value of the key
   */
  final Serializable DEFAULT_VALUE;

  /**
   * The name of the key
   */
  final String KEY_NAME;

  /**
   * True when the default is a Boolean, String, Integer, Long, enum constant, DBType,
   * ImmutableList or ImmutableMap; it is set once in the constructor from the default, not from
   * TYPES.
   */
  protected final boolean immutable;

  /**
   * The flag depends only on the default's class, so two keys whose defaults share a class always
   * agree.
   */
  public boolean isImmutable(){
    return immutable;
  }

  /**
   * defValue must not be null, because its getClass() supplies the only allowed type; a null
   * default would throw NullPointerException while the enum class initialises.
   */
  RegistryKey(@NotNull Serializable defValue){
    this(defValue, ImmutableList.of(defValue.getClass()));
  }

  /**
   * Stores the classes list as given, without checking that the default is an instance of any
   * entry.
   */
  RegistryKey(Serializable defValue, ImmutableList<Class<? extends Serializable>> classes){
    this.TYPES = classes;
    this.DEFAULT_VALUE = defValue;
    // KEY_NAME always equals the constant's declared name, e.g. "AUTO_PRINT".
    this.KEY_NAME = name();

    // instanceof also matches subclasses, so any ImmutableList or ImmutableMap default counts,
    // including the empty ones returned by of().
    immutable = defValue instanceof Boolean ||
        defValue instanceof String ||
        defValue instanceof Integer ||
        defValue instanceof Long ||
        defValue instanceof Enum ||
        defValue instanceof DBType ||
        defValue instanceof ImmutableList ||
        defValue instanceof ImmutableMap;
  }

  /**
   * Returns the first constant whose name equals the argument ignoring case, so "auto_print" finds
   * AUTO_PRINT; each call scans values(), which copies the constant array.
   */
  @Nullable
  public static RegistryKey forName(String name){
    for (RegistryKey key: values()){
      if (key.name().equalsIgnoreCase(name))
        return key;
    }

    // No match gives null rather than an exception; this includes a null name, since
    // equalsIgnoreCase(null) is false.
    return null;
  }
}
