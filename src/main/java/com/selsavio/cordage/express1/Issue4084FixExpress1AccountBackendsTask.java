/*
 * Calls switchBackendIfNeeded on each Endicia account of the Express 1 module and reloads account
 * data if any call reports a switch. Each account is cast to Express1Account. After any switch,
 * the module's accounts and the shared account list are cleared and reloaded, and
 * AccountsDidReloadNotification is posted so listeners can refresh. The task always returns null.
 */
package com.selsavio.cordage.express1;

import com.selsavio.cordage.base.Task;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.util.RsProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class Issue4084FixExpress1AccountBackendsTask extends Task {
	
	private static final Logger trace = Logger.getLogger("trace");
	private Express1ShipModule module;
	
	public Issue4084FixExpress1AccountBackendsTask(Express1ShipModule module) {
		this.module = module;
	}

	@Nullable
	@Override
	public Object call() throws Exception {
		trace.info("Trying to fix Express 1 accounts with wrong Endicia backend...");
		boolean anySwitch = false;
		for (Account a : module.getAccounts()) {
			Express1Account e = (Express1Account) a;
			if (e.isEndicia()) {
				if (e.switchBackendIfNeeded()) {
					anySwitch = true;
				}
			}
		}
		if (anySwitch) {
			trace.info("Clearing accounts to reset updated Express 1 accounts...");
			module.clearAccounts();
			RsProvider.getInstance().getRs().accounts.clear();
			// Calling getAccounts right after clear repopulates the shared list before listeners
			// are notified.
			RsProvider.getInstance().getRs().accounts.getAccounts();
			NotificationCenter.defaultCenter().postNotification("AccountsDidReloadNotification", this);
		} else {
			trace.info("No Express 1 accounts need a backend switch...");
		}
		return null;
	}
}
