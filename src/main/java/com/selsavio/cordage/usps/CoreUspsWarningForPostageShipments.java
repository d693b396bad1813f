/*
 * Applies a yes or no answer about shipping a USPS order without postage. run records the order
 * and, unless the dont-show-again flag is set, saves the current selection as a USPS module
 * setting. It then dispatches on the saved answer: a no clears the order's ship flag, while a yes
 * calls an empty hook for subclasses. Static helpers read and write that saved answer and reset
 * the dont-show-again dialog preference. The popup text depends on whether a plugin looked up by a
 * fixed id exists and reports itself configured.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.plugins.PluginManagerProvider;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.orders.CoreOrderService;

import org.jetbrains.annotations.NotNull;

public class CoreUspsWarningForPostageShipments {
  protected boolean shipItSelected = false;
  /**
   * When true, run skips saving and acts on the answer saved by an earlier run.
   */
  public boolean isDontShowAgain = false;
  protected Order order;
  protected static final String USPS_POSTAGE_WARNING_SHIPIT = "USPS_POSTAGE_WARNING_SHIPIT";

  protected static final String DONT_SHOW_AGAIN_DIALOG_OPTION =
     "com.selsavio.plugins.modules.uspsapi.UspsWarningForPostageShipments.Dialog";

  protected static final String POPUP_MESSAGE_WHEN_EXPRESS1_NOT_CONFIGURED =
      "You are about to create a USPS label without postage for %s. To create USPS labels with postage, " +
      "<a href=\"http://readyshipper/Express 1 Shipping Module 1/settings\">activate Express 1</a> " +
      "from the Accounts page.";

  protected static final String POPUP_MESSAGE_WHEN_EXPRESS1_CONFIGURED =
      "To create USPS labels with amazing discounts on your Priority and Express mail, " +
      "set Express 1 as the Ship Via for your orders. Do you still want to ship %s with USPS?";

  public void run(Order order) {
    // Kept for dontShip and subclass shipIt, which take no order argument, so run must come before
    // them.
    this.order = order;
    // If it isn't the dont-show-again case, then save the answer and use it as the default for next time.
    if (!isDontShowAgain()) {
      setShipItSaved(isShipItSelected());
    }
    // On the dont-show-again path the earlier saved answer decides; if none was ever saved,
    // parseBoolean yields false and the order is not shipped.
    doShipOrDontShip(isShipItSaved());
  }

  public static void setShipItSaved(boolean shipIt) {
    // Stored as the text "true" or "false" in the settings of the USPS module singleton, so all
    // instances share it.
    USPSShipModule.getInstance().setSetting(USPS_POSTAGE_WARNING_SHIPIT, Boolean.toString(shipIt));
  }

  public static boolean isShipItSaved() {
    USPSShipModule module = USPSShipModule.getInstance();
    String setting = module.getSetting(USPS_POSTAGE_WARNING_SHIPIT);
    // parseBoolean gives true only for "true" in any case; a missing setting gives null and so
    // false.
    return Boolean.parseBoolean(setting);
  }

  protected void doShipOrDontShip(boolean shipIt) {
    if (shipIt) {
      shipIt();
    } else {
      dontShip();
    }
  }

  public @NotNull String getPopupText() {
    // Both messages keep one %s placeholder that must be formatted before display.
    return isExpress1Configured() ? POPUP_MESSAGE_WHEN_EXPRESS1_CONFIGURED : POPUP_MESSAGE_WHEN_EXPRESS1_NOT_CONFIGURED;
  }

  protected boolean isExpress1Configured() {
    PluginManagerProvider.getInstance().getPluginManager();
    final Plugin plugin = CorePluginManager.getPluginById("Express 1 Shipping Module 1");

    // No plugin under that id counts as not configured; a found plugin is cast to ShippingModule.
    if (plugin == null) {
      return false;
    }

    final ShippingModule module = (ShippingModule)plugin;
    return module.isConfigured();
  }

  public void dontShip() {
    CoreOrderService.setToShip(order, false, false);
  }

  /**
   * Empty here, so with this base class a yes answer leaves the order unchanged.
   */
  public void shipIt() {
    // Extension for subclasses
  }

  public boolean isShipItSelected() {
    return shipItSelected;
  }

  public boolean isDontShowAgain() {
    return isDontShowAgain;
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Dialog Options
  //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

  public boolean isShipConfirmed() {
    // Reflects the saved answer, not the current shipItSelected field.
    return isShipItSaved();
  }

  public static void clearDontShowAgainOption() {
    Preferences.getInstance().setDialogOption(DONT_SHOW_AGAIN_DIALOG_OPTION, new Boolean(false));
  }

  public static void clearDontShowAgainIfDontShipWereSelectedLastTime() {
    // A missing or false saved answer resets the preference; a saved yes keeps it.
    if (!isShipItSaved()) {
      clearDontShowAgainOption();
    }
  }
}
