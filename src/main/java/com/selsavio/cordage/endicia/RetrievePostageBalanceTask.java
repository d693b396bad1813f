/*
 * Runs in the background and asks the account's shipping module to fetch the account's postage
 * balance. The task label is built from the module's name. It returns null on success or
 * cancellation; on failure it logs the exception and returns it rather than throwing, so callers
 * must check the result's type.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.base.BackgroundTask;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RetrievePostageBalanceTask extends BackgroundTask {

    private static final Logger log = Logger.getLogger(RetrievePostageBalanceTask.class);
    private final EndiciaAccount account;

    public RetrievePostageBalanceTask(@NotNull EndiciaAccount account) {
        super(String.format("Retrieve %s Postage Balance", account.getShipModule().getName()));
        this.account = account;
    }

    @Override
    public Object call() {
        try {
            // Checks cancellation before the remote call and again after it, so a task cancelled
            // during the call still ends with null.
            if (isCancelling()) return null;
            account.getShipModule().getPostageBalance(account);
            if (isCancelling()) return null;
        } catch (Exception e) {
            log.error(e);
            return e;
        }
        return null;
    }
}
