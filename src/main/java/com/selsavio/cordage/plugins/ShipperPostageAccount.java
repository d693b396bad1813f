package com.selsavio.cordage.plugins;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.registration.accounts.AccountState;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.ShipperAccount;
import com.selsavio.cordage.shipping.PurchasePostageResponse;
import com.selsavio.cordage.util.MessageConsoleProvider;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of {@link Account} to handle accounts from
 * shipper modules.
 */
public class ShipperPostageAccount extends ShipperAccount {

  /** The log object for this class. */
  private static Logger log = Logger.getLogger(ShipperPostageAccount.class);

  /** The trace logger for miscellaneous, trace-oriented info dumps. */
  private static final Logger trace = Logger.getLogger("trace");

  /** Name for the auto buy postage feature switch. */
  public static final String PREF_AUTO_BUY_POSTAGE_ENABLED = "autoBuyPostageEnabled";
  /** Name for the auto buy postage trigger amount setting. */
  public static final String PREF_AUTO_BUY_POSTAGE_TRIGGER_AMOUNT = "autoBuyPostageTriggerAmount";
  /** Name for the auto buy postage repurchase amount setting. */
  public static final String PREF_AUTO_BUY_POSTAGE_REPURCHASE_AMOUNT = "autoBuyPostageRepurchaseAmount";
  /** Message title for the auto buy postage related messages. */
  public static final String AUTOBUY_MESSAGE_HEADER = "Auto Buy Postage";

  /**
   * Available postage on the account.
   */
  @NotNull protected transient DBMoney availablePostage = DBMoney.of();

  /** Name for the availablePostage property. */
  public static final String PROPERTY_AVAILABLE_POSTAGE = "availablePostage";

  /** The state of the account. */
  private AccountState state = AccountState.NOT_AVAILABLE;

  /** Name for the state property. */
  public static final String PROPERTY_STATE = "state";
  
  /** The timestamp of the last successful auto-buy. */
  private long lastAutoBuyTimestamp = -1L;
  
  /** The property accessor for auto-buy postage enabled settings. */
  private final PropertyAccessor<DBBoolean> autoBuyEnabledAccessor = 
      new MapPropertyAccessor(PREF_AUTO_BUY_POSTAGE_ENABLED).withConversionTo(DBBoolean.class);

  /** The property accessor for auto-buy postage trigger amount. */
  private final PropertyAccessor<DBMoney> autoBuyTriggerAccessor = 
      new MapPropertyAccessor(PREF_AUTO_BUY_POSTAGE_TRIGGER_AMOUNT).withConversionTo(DBMoney.class);
  
  /** The property accessor for the auto-buy repurchase amount. */
  private final PropertyAccessor<DBMoney> autoBuyRepurchaseAccessor = 
      new MapPropertyAccessor(PREF_AUTO_BUY_POSTAGE_REPURCHASE_AMOUNT).withConversionTo(DBMoney.class);
  
  /** {@inheritDoc} */
  public ShipperPostageAccount(AccountType accountType, ShippingModule module, ModuleConfiguration settings) {
    super(accountType, module, settings);
  }

  /** @return true if user enabled auto buy postage, false otherwise. */
  public boolean isAutoBuyPostageEnabled() {
    DBBoolean value = autoBuyEnabledAccessor.getValue(settings);
    // A missing setting reads as disabled.
    return value != null && value.booleanValue(false);
  }

  /** @param value true if user enabled auto buy postage, false otherwise. */
  public void setAutoBuyPostageEnabled(boolean value) {
    autoBuyEnabledAccessor.setValue(settings, DBBoolean.of(value));
  }

  /** @param triggerAmount the trigger amount. */
  public void setAutoBuyTriggerAmount(DBMoney triggerAmount) {
    autoBuyTriggerAccessor.setValue(settings, triggerAmount);
  }

  /** @return The auto buy postage trigger amount. */
  @NotNull public DBMoney getAutoBuyTriggerAmount() {
    DBMoney value = autoBuyTriggerAccessor.getValue(settings);
    // Never null, because a missing setting reads as DBMoney.UNSET.
    return value != null ? value : DBMoney.UNSET;
  }

  /** @param repurchaseAmount the repurchase amount. */
  public void setAutoBuyRepurchaseAmount(DBMoney repurchaseAmount) {
    autoBuyRepurchaseAccessor.setValue(settings, repurchaseAmount);
  }

  /** @return the repurchase amount. */
  public DBMoney getAutoBuyRepurchaseAmount() {
    DBMoney value = autoBuyRepurchaseAccessor.getValue(settings);
    // A missing setting falls back to DBMoney.UNSET, the same as the trigger amount.
    return value != null ? value : DBMoney.UNSET;
  }

  /** @return the amount of available postage for display in the UI. */
  @NotNull public String getAvailablePostageForDisplay() {
    // The balance is shown only after a successful update, and any other state shows its own
    // message instead.
    if (state == AccountState.UPDATED) {
      return availablePostage.toMonetaryString();
    }
    return state.getMessage();
  }

  /** {@inheritDoc} */
  @Override
  public void setAvailablePostage(@NotNull DBMoney newValue) {
    // A zero balance in test mode is dropped entirely, with no state change, no event and no
    // auto-buy.
    if (isTestMode() && newValue.isZero()) { // during test mode, the postage doesn't update, test flag shows that this, so ignore it.
      return;
    }
    DBMoney oldValue = this.availablePostage;
    // The field is assigned before auto-buy so the trigger check compares against the new balance.
    this.availablePostage = newValue;
    // Auto-buy runs synchronously and swallows its own failures. The state therefore still becomes
    // UPDATED, and listeners are notified only after any purchase attempt ends.
    autobuyPostageIfNeeded();
    setState(AccountState.UPDATED);
    propertyChangeSupport.firePropertyChange(PROPERTY_AVAILABLE_POSTAGE, oldValue, newValue);
  }

  /** @return The state of the account. */
  @Override
  public AccountState getState() {
    return state;
  }

  /** @param state The state of the account. */
  public void setState(AccountState state) {
    AccountState old = this.state;
    this.state = state;
    propertyChangeSupport.firePropertyChange(PROPERTY_STATE, old, state);
  }

  /** {@inheritDoc} */
  @Override
  public String getEffectiveName() {
    String name = super.getEffectiveName();
    // ERROR takes precedence over the balance, and with neither the name is returned unchanged.
    if (this.state == AccountState.ERROR) {
      // A tab separates the name from the suffix in the returned string.
      name = name + "\t" + AccountState.ERROR.getMessage();
    } else if (availablePostage.isSet()) {
      name = name + "\t" + availablePostage.toMonetaryString();
    }
    return name;
  }

  /**
   * Convert to a JSON object.
   * 
   * @return A JSONObject that represents this account.
   * @throws JSONException
   */
  @Override
  public JSONObject toJSONObject() throws JSONException {
    return super.toJSONObject()
        .putOpt(PREF_AUTO_BUY_POSTAGE_ENABLED, isAutoBuyPostageEnabled())
        .putOpt(PREF_AUTO_BUY_POSTAGE_TRIGGER_AMOUNT, getAutoBuyTriggerAmount().toString())
        .putOpt(PREF_AUTO_BUY_POSTAGE_REPURCHASE_AMOUNT, getAutoBuyRepurchaseAmount().toString());
  }

  /** Call autobuy if available balance is below the trigger amount. Notifies user regarding success/fail. */
  public void autobuyPostageIfNeeded() {
    if (!mustTriggerAutoBuy()) {
      return;
    }
    
    try {
      showAutoBuyAttemptMessage();
      autoBuyPostage();
      showAutoBuySuccessMessage();
    } catch (Exception e) {
      showAutoBuyFailureMessage(e);
    }
  }
  
  /** @return True if auto-buy is enabled, and the balance is below the threshold amount. */
  boolean mustTriggerAutoBuy() {
    // Test mode never auto-buys, whatever the settings.
    if (!isAutoBuyPostageEnabled() || isTestMode()) {
      return false;
    }
    // The comparison is strict, so a balance equal to the trigger amount does not buy.
    return availablePostage.isLessThan(getAutoBuyTriggerAmount());
  }
  
  /** Display a message in the error console letting the user know we're trying to auto-buy postage. */
  private void showAutoBuyAttemptMessage() {
    String message = String.format("Trying to buy postage for account %s/%s because the balance went below %s...", 
        getShipModule().getShipName(), getUsername(), getAutoBuyTriggerAmount().toIntString());
    // This passes false, unlike the success and failure messages, whose comments say they also pop
    // up.
    MessageConsoleProvider.getInstance().getMessageConsole()
      .addMessage("Shipping Warnings", AUTOBUY_MESSAGE_HEADER, message, false);
    trace.info(message);
  }
  
  /** Visit the module to purchase postage */
  void autoBuyPostage() throws Exception {
    DBMoney amountToBuy = getAutoBuyRepurchaseAmount();
    PurchasePostageResponse response = getShipModule().purchasePostage(this, amountToBuy);
    // A rejected purchase becomes an Exception carrying the module's error message.
    if (!response.isSuccessful) { 
      throw new Exception(response.errorMessage);
    }
    // The timestamp is recorded only after success, and tryTriggerAutoBuy detects a purchase by
    // this value advancing.
    lastAutoBuyTimestamp = System.currentTimeMillis();
  }

  /**
   * Display a message letting the user know that we succcessfully bought postage.
   * This shows up as a popup notifying the user of success, as well as showing up in the message console.
   */
  private void showAutoBuySuccessMessage() {
    DBMoney amountToBuy = getAutoBuyRepurchaseAmount();
    String message = String.format("Successfully bought %s postage credits for %s account %s.", 
        amountToBuy.toIntString(), getShipModule().getShipName(), getUsername());
    MessageConsoleProvider.getInstance().getMessageConsole()
      .addMessage("Shipping Warnings", AUTOBUY_MESSAGE_HEADER, message, true);
    trace.info(message);
  }
  
  /**
   * Log a message in the messages tab letting the user know that we failed to buy postage.
   * Also shows a popup letting the user know about the failure.
   * @param e The exception that caused the failure.
   */
  private void showAutoBuyFailureMessage(@NotNull Exception e) {
    String message = String.format("An error occured while trying to buy postage credits for account %s/%s: %s", 
        getShipModule().getShipName(), getUsername(), e.getMessage());
    MessageConsoleProvider.getInstance().getMessageConsole()
      .addMessage("Shipping Warnings", AUTOBUY_MESSAGE_HEADER, message, true);
    log.error(message, e);
  }

  /**
   * Update the postage balance and try and trigger an autobuy.
   * @return True if autobuy was actually triggered, false otherwise.
   */
  public boolean tryTriggerAutoBuy() {
    try {
      // Captured before the balance query so a purchase made during the query shows as a later
      // timestamp.
      long previousAutoBuyTimestamp = this.lastAutoBuyTimestamp;
      // Any result of this call is ignored, and only a change to lastAutoBuyTimestamp counts.
      getShipModule().getPostageBalance(this);
      return wasAutoBuyTriggeredSince(previousAutoBuyTimestamp);
    } catch (Exception e) {
      log.error("Exception thrown while trying to trigger autobuy", e);
      // An error from the balance query reports false, the same as when no purchase happened.
      return false;
    }
  }

  /**
   * @param timestamp A timestamp.
   * @return True if autobuy was triggered since the given timestamp, false otherwise.
   */
  private boolean wasAutoBuyTriggeredSince(long timestamp) {
    // The initial -1 is below any real time, so the first successful purchase always counts.
    return lastAutoBuyTimestamp > timestamp;
  }

}
