/*
 * Caches the accounts of every loaded shipping module together with the modules' account types,
 * filling both lists in one pass on first access and dropping both on clear. Each fill posts
 * AccountsDidReloadNotification with a null object, and types come back sorted by ascending order.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.ShippingModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class Accounts {

	public static final String AccountsDidReloadNotification = "AccountsDidReloadNotification";
	public static final String AppDidCreateAccountNotification = "AppDidCreateAccountNotification";

	@Nullable
	protected List <AccountType> accountTypes;
	protected List<Account> accounts;

	public static final Account NO_ACCOUNT = NoAccount.getInstance();

	public List<Account> getAccounts() {
		if (accounts == null)
			findAccounts();
		return accounts;
	}

	protected void findAccounts() {
		List<Account> accounts = new ArrayList<Account>();
		List<AccountType> accountTypes = new ArrayList<AccountType>();
		for (ShippingModule sm : CorePluginManager.getShippingModules()) {
			accounts.addAll(sm.getAccounts());
			if (sm.getAccountType() != null)
				accountTypes.add(sm.getAccountType());
		}
		this.accounts = accounts;
		this.accountTypes = accountTypes;
		sortAccountTypes();
		NotificationCenter.defaultCenter().postNotification(AccountsDidReloadNotification, null);
	}

	private void sortAccountTypes() {
		Collections.sort(accountTypes, new Comparator<AccountType>() {
			@Override
			public int compare(AccountType o1, AccountType o2) {
				// For orders 1 and 3 this gives -2, putting 1 first; Collections.sort is stable,
				// so types with equal order keep their module order.
				return o1.getOrder() - o2.getOrder();
			}
		});
	}

	public List<AccountType> getAccountTypes() {
		if (accountTypes == null)
			findAccounts();
		return accountTypes;
	}

	public AccountType getAccountTypeByName(String accountTypeName) {
		// Exact, case-sensitive name match; may trigger a full reload if the cache is empty.
		for (AccountType t : getAccountTypes()) if (t.getName().equals(accountTypeName)) return t;
		return null;
	}

	public void clear() {
		accounts = null;
		accountTypes = null;
	}

    /**
     * The module performs the removal, then clear drops both caches so the next getAccounts or
     * getAccountTypes rescans the modules and posts a reload notification.
     */
    public void remove(Account account) {
        account.removeItselfFromModule();
        clear();
    }
}
