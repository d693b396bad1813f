/*
 * Defines the USPS shipper account. All instances share one account type, made when the class
 * loads through whatever factory the provider holds at that moment, and report USPS as the service
 * name.
 */
package com.selsavio.cordage.usps;

import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.registration.accounts.ShipperAccount;

import org.json.JSONObject;

public class USPSAccount extends ShipperAccount {

  public static final AccountType USPS_ACCOUNT_TYPE = USPSAccountTypeFactoryProvider.getInstance()
                                                          .getAccountTypeFactory()
                                                          .makeAccountType("USPS", Icons.uspsSmallIcon, Icons.uspsMediumIcon);

  public USPSAccount(ShippingModule module, ModuleConfiguration settings) {
    super(USPS_ACCOUNT_TYPE, module, settings);
  }

  @Override
  public String getTrueKeyServiceName()
  {
    return "USPS";
  }

  @Override
  public boolean matchesSettings(JSONObject settingsObj) {
    // Returns true for any settings object, whatever it holds.
    return true; // Any settings are treated as a match
  }
}
