/*
 * Models an account tied to a shipping module, reading and writing its per-account defaults
 * through the inherited string settings. Each default getter falls back when the stored setting is
 * empty: the sort type to the module's standard, the PO zip code to the active ship origin's zip,
 * and the entry facility to the Other facility. Activation goes through the module, which records
 * which account is active, and then posts a notification.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.endicia.EndiciaEntryFacility;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OriginDefinition;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipperAccount extends Account {

    public ShipperAccount(AccountType accountType, ShippingModule module, ModuleConfiguration settings) {
        super(accountType, module, settings);
    }

    @NotNull
    public ShippingModule getShipModule() {
        // The cast holds for accounts built here, because this class's constructor accepts only a
        // ShippingModule.
        return (ShippingModule)getModule();
    }

    @Override
    public String getDefaultName() {
        return getShipModule().getShipName();
    }

    @Override
    public boolean isActive() {
        // Identity comparison: the account is active only when it is the exact object the module
        // holds as active, not an equal copy.
        return getShipModule().getActiveAccount() == this;
    }

    @Override
    public void activate() {
        // The module is updated before the notification is posted, so observers that call isActive
        // already see this account as active.
        getShipModule().setActiveAccount(this);
        NotificationCenter.defaultCenter().postNotification(AppDidActivateAccountNotification, this);
    }

    public boolean isDeliveryConfirmation() {
        return false;
    }

    /**
     * Notification name posted, with the activated account as its object, each time activate runs.
     */
    public final static String AppDidActivateAccountNotification = "AppDidActivateAccountNotification";

    public static final String PREF_DEFAULT_SORT_TYPE = "defaultSortType";

    public static final String PREF_DEFAULT_PO_ZIP_CODE   = "defaultPoZipCode";
    public static final String PREF_DEFAULT_ENTRY_FACILITY = "defaultEntryFacility";

    @Override
    public DBString getDefaultSortType() {
        String selected = getSetting(PREF_DEFAULT_SORT_TYPE);
        // An empty stored value falls back to the module's standard sort type.
        if (DBString.of(selected).isEmpty()) {
            return getShipModule().getStandardDefaultSortType();
        }
        return DBString.of(selected);
    }

    public void setDefaultSortType(DBString defaultSortType) {
        setSetting(PREF_DEFAULT_SORT_TYPE, defaultSortType.toString());
    }

    public void setDefaultPoZipCode(DBString defaultPoZipCode) {
        setSetting(PREF_DEFAULT_PO_ZIP_CODE, defaultPoZipCode.toString(null));
    }

    public DBString getDefaultPoZipCode() {
        return DBString.of(getSetting(PREF_DEFAULT_PO_ZIP_CODE));
    }

    public DBString getEffectiveDefaultPoZipCode() {
        // Example: with no stored zip the active ship origin's zip is used; with no active origin
        // either, the result is an empty DBString.
        return getDefaultPoZipCode().isNotEmpty() ? getDefaultPoZipCode() : getDefaultDefaultPoZipCode();
    }

    @NotNull
    public DBString getDefaultDefaultPoZipCode() {
        OriginDefinition originDefinition = Preferences.getInstance().getActiveShipOrigin();
        return (originDefinition != null) ? originDefinition.getAddress().getZip() : DBString.of();
    }

    public String getDefaultEntryFacility() {
        String selected = getSetting(PREF_DEFAULT_ENTRY_FACILITY);
        if (DBString.of(selected).isEmpty()) {
            // An unset facility is reported as the Other entry facility in text form.
            return EndiciaEntryFacility.Other.toString();
        }
        return selected;
    }

    public void setDefaultEntryFacility(String defaultEntryFacility) {
        setSetting(PREF_DEFAULT_ENTRY_FACILITY, defaultEntryFacility);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // Adds the sort type and entry facility, already resolved through their fallbacks, to the
        // parent's JSON; the PO zip code is not written, and putOpt skips any key whose value is
        // null.
        return (super.toJSONObject()
                .putOpt(PREF_DEFAULT_SORT_TYPE, getDefaultSortType().toString())
                .putOpt(PREF_DEFAULT_ENTRY_FACILITY, getDefaultEntryFacility()));
    }
}
