package com.selsavio.cordage.express1;

import com.selsavio.cordage.base.Icons;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.endicia.EndiciaException;
import com.selsavio.cordage.express1.ws.Environment;
import com.selsavio.cordage.express1.ws.Express1EndiciaService;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.stamps.StampsAccount;
import com.selsavio.cordage.stamps.StampsException;
import com.selsavio.cordage.util.dbtypes.DBBoolean;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * An Express 1 account: account id and pass phrase (kept as username and password) on one of Express 1's backends,
 * the Stamps-style one or the Endicia-style one, with the Stamps.com account's label options.
 */
public class Express1Account extends StampsAccount {
    private static final Logger log = Logger.getLogger(Express1Account.class);

    public static final String PREF_ENDICIA = "endicia";

    public static final AccountType EXPRESS1_ACCOUNT_TYPE = new AccountType("Express 1", Icons.express1SmallIcon, Icons.express1MediumIcon)
            .setUsernamePropertyName(PREF_USERNAME).setPasswordPropertyName(PREF_PASSWORD).setOrder(5);

    public Express1Account(ModuleConfiguration settings, Express1ShipModule module) {
        super(EXPRESS1_ACCOUNT_TYPE, module, settings);
    }

    /**
     * @return true when the account is on Express 1's Endicia-style backend, false on the Stamps-style one
     */
    public boolean isEndicia() {
        // A missing or unreadable setting reads as false, so an account stored without it is on
        // the Stamps-style backend.
        return DBBoolean.of(getSetting(PREF_ENDICIA)).booleanValue(false);
    }

    public void setEndicia(boolean endicia) {
        setSetting(PREF_ENDICIA, DBBoolean.of(endicia).toString(null));
    }

    @NotNull
    public Environment getEnvironment() {
        // Both the backend and the test flag pick the environment, so changing either one changes
        // the API key that getIntegrationId returns.
        return Environment.getEnvironment(isEndicia(), isTestEnvironment());
    }

    /**
     * @return the API key of the account's environment, Express 1's integration id
     */
    @Override
    public String getIntegrationId() {
        return getEnvironment().apiKey;
    }

    /**
     * @return true on the Stamps-style backend, whose accounts have a postage meter
     */
    @Override
    public boolean hasMeterNumber() {
        return !isEndicia();
    }

    /**
     * An account kept as Endicia-style whose account id and pass phrase Express 1's Endicia-style server
     * refuses, but its Stamps-style server takes, is moved to the Stamps-style backend.
     *
     * @return whether the backend was switched
     */
    public boolean switchBackendIfNeeded() {
        // Only a configured Endicia-style account is checked; without an account id and pass
        // phrase neither server can be asked.
        if (!isEndicia() || !isConfigured()) {
            return false;
        }
        try {
            if (new Express1EndiciaService(this).getAccountStatus().isOk()) {
                return false;
            }
        } catch (EndiciaException e) {
            // A failed call is only logged and treated like a refused status, so the Stamps-style
            // check below decides.
            log.warn(e, e);
        }
        // The Stamps environment's key is passed here, not getIntegrationId(), which still returns
        // the Endicia-style key while the setting says Endicia.
        try {
            ((Express1ShipModule) getShipModule()).getStampsWebServiceInstance(false, isTestEnvironment())
                    .getPostageBalance(Environment.getStampsEnvironment(isTestEnvironment()).apiKey, getUsername(), getPassword());
        } catch (StampsException e) {
            log.warn(e, e);
            // When the Stamps-style server refuses as well, the account stays Endicia-style.
            return false;
        }
        // The setting changes only after the Stamps-style server took the credentials.
        setEndicia(false);
        return true;
    }

    @Override
    @NotNull
    public String getTrueKeyServiceName() {
        return "Express 1";
    }
}
