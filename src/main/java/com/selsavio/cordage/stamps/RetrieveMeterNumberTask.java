/*
 * Runs in the background to refresh a stamps account. The task title is built from the ship
 * module's name. call marks the account as updating and stops early if cancellation was requested.
 * It requests and stores a meter number only when hasMeterNumber returns true, then asks the
 * module for the postage balance. Any exception is logged and recorded on the account, which is
 * then put into ERROR state.
 */
package com.selsavio.cordage.stamps;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.plugins.ShippingModule;
import com.selsavio.cordage.registration.accounts.AccountState;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RetrieveMeterNumberTask extends BackgroundTask {
    private static final Logger log = Logger.getLogger(RetrieveMeterNumberTask.class);
    private static final Logger trace = Logger.getLogger("trace");

    private final ShippingModule module;
    private StampsAccount account;

    public RetrieveMeterNumberTask(@NotNull StampsAccount account) {
        // The account must already have a ship module, because its name is read here before any
        // field is set.
        super(String.format("Retrieve %s Postage Balance", account.getShipModule().getName()));

        this.module = account.getShipModule();
        this.account = account;
    }

    @Override
    public Object call() {
        try {
            account.setState(AccountState.UPDATING);

            // A cancellation request is checked only once, after the state change and before any
            // remote work.
            if (isCancelling()) {
                acknowledgeCancel();
                return null;
            }

            if (account.hasMeterNumber())
                account.setMeterNumber(account.requestMeterNumber());

            // Its return value is not used here.
            module.getPostageBalance(account);

            return null;
        }
        catch (Exception e) {
            log.error(e, e);
            account.setStateErrorMessage(e.getMessage());
            account.setState(AccountState.ERROR);
            // The exception is returned as the task's result rather than thrown. Success and
            // cancellation both return null.
            return e;
        }
    }
}
