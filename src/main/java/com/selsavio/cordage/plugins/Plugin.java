package com.selsavio.cordage.plugins;

import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.config.ModuleConfigurations;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.registration.accounts.Account;
import com.selsavio.cordage.registration.accounts.AccountType;
import com.selsavio.cordage.updater.UpdateTask;
import com.selsavio.cordage.util.CoreUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides an interface for plugins (shipping modules and reports) to interact with the
 * Cordage platform a little more easily.
 */
public abstract class Plugin
{
	public static final int TAB_LOCATION_ORDERS = 0;
	public static final int TAB_LOCATION_REPORTS = 1;

	/**
	 * MetaPlugin.checkUsable rejects any plugin whose getVersion differs from this.
	 */
	public static final int superVersion = 1;
    private final int version = 1;

	@Nullable private MetaPlugin metaPlugin;

	/** The plugin's UI manager */
	@NotNull protected PluginUIManager pluginUI;
	
	/**
	 * Lazy cache, not serialized, and rebuilt by getAccounts.
	 */
	private transient ArrayList<Account> accounts;
	
	public int getVersion() {
	  return version;
	}

	/**
	 * Gets the debug name of a plugin. This uniquely identifies the plugin with high
	 * reliability and must always be unique. Cannot contain spaces or special characters.
	 * It is not presented to the user.
	 * 
	 * You might name a U.S.P.S. plugin "USPS".
	 */
	public abstract String getDebugName ();

	public boolean initialize () {

		return true;
	}

	public void deinitialize () {
		// Clears the back-reference to the MetaPlugin. An override that skips super leaves it set.
		this.metaPlugin = null;
	}

	public void install () {

	}
	public void uninstall () {

	}

	/**
	 * Get whether this plugin wishes to have a tab in the main interface.
	 * @return true if the module has a tab.
	 */
	public boolean hasTab () {

		return false;
	}
	
	/**
	 * Shortcut for getModuleProgramInterface().getSetting.
	 * Pulls the specified setting. Settings persist across sessions.
	 * @param name Name of setting to retrieve
	 * @return Value of setting or null if no value set.
	 */
	public String getSetting (String name)
	{
		return ModuleProgramInterfaceProvider.getInstance().getModuleProgramInterface().getSetting(this, name);
	}

	@Nullable
	public MetaPlugin getMetaPlugin ()
	{
		return this.metaPlugin;
	}

	/** for implementation inheritors, if update tasks need to be provided */
	@NotNull
	public UpdateTask [] getUpdateTasks() {
		return new UpdateTask [] {};
	}

	/**
	 * For internal use.
	 */
	public void setMetaPlugin (MetaPlugin metaPlugin)
	{
		this.metaPlugin = metaPlugin;
	}

	public void setSetting (@NotNull String name, @Nullable String val)
	{
		ModuleProgramInterfaceProvider.getInstance().getModuleProgramInterface().setSetting(this, name, val);
	}

	// Short description of this module
	public String getDescription ()
	{
		return "No description available.";
	}

	public String getName ()
	{
		return getDebugName ();
	}

	public boolean isBuiltIn ()
	{
		// A plugin without a MetaPlugin counts as built-in. Otherwise it is built-in only if its
		// jar lies in the built-in plugins folder.
		if (metaPlugin != null)
		{
			File location = new File(metaPlugin.getJarFile());
			PluginManagerProvider.getInstance().getPluginManager();
			if (CoreUtil.isFileIn(location, new File(CorePluginManager.getBuiltinPluginsFolder())))
				return true;
		}
		else // Built-in if no Meta
			return true;

		return false;
	}

	public void handleLink (String link) {
		// By default every link is rejected with an AssertionError.
		throw new AssertionError ("This plugin does not handle links.");
	}

	/**
	 * Gets a RSLink that can be used to have the plugin
	 * open an arbitrary subpage.
	 * 
	 * @param pageAddress The arbitrary page address, e.g. 1234/?s=See+Areas+of+Law
	 */
	@NotNull
	public String getLink (@NotNull String pageAddress) {
		// Only one leading slash is removed, so "/x" and "x" give the same link.
		if (pageAddress.startsWith ("/")) {
			pageAddress = pageAddress.substring(1);
		}
		return "http://readyshipper/" + this.getDebugName() + "/" + pageAddress;
	}		

	/**
	 * @return A legal statement for using the plugin, suitable for release on a popup, or null.
	 */
	@Nullable
	public String getLegalNoticeText () {
		return null;	
	}

	/**
	 * Returns the folder path for the shipping module in the core library.
	 * Creates the folder if necessary.
	 * @return File path as string to module folder
	 */
	@NotNull public String getFolder ()
	{
		// The folder is named by getName() under the core library folder.
		String folderPath = CoreApplication.getInstance().getCoreLibraryFolder() + File.separator + this.getName();
		File folder = new File(folderPath);
		if (!folder.exists())
		{
			folder.mkdirs();
		}

		// Checking exists() again, rather than the result of mkdirs(), also accepts a folder
		// created concurrently.
		if (!folder.exists())
		{
			throw new RuntimeException ("Unable to create module's folder " + folderPath + ". Check that folder is writable.");
		}

		return folderPath;
	}
	
	/**
	 * Shortcut for getModuleProgramInterface().getSetting.
	 * Pulls the specified setting. Settings persist across sessions.
	 * @param name Name of setting to retrieve
	 * @param def Default if null
	 * @return Value of setting, or def if no value set.
	 */
	public String getSetting (String name, String def) {
		String v = this.getSetting(name);
		return v == null ? def : v;
	}

	public boolean isAdShip () {
		return false;
	}
	@Nullable public byte [] getPrintImageDataByReferenceId (String adShipAdReference) {
		return null;
	}
	
	public boolean isHeadlessCompatiblePlugin() {
		return false;
	}	
	
	@Nullable
	public AccountType getAccountType() {
		return null;
	}
	
	@NotNull
	public List<Account> getAccounts() {
		ensureAccountsInitialized();		
		return accounts;
	}

	private void ensureAccountsInitialized() {
		// An empty cache counts as not loaded, so plugins without accounts re-read preferences on
		// every call.
		if (CollectionUtils.isNotEmpty(accounts)) return;
		
		accounts = new ArrayList<Account>();

		// The list stays empty when there is no configuration or no account type.
		if (!hasAccount()) return;
		
		ModuleConfigurations moduleConfigurations = getModuleConfigurations();
		for (int i = 0; i < moduleConfigurations.size(); i++) {
			Account account = createAccountFromConfiguration(moduleConfigurations.get(i));
			accounts.add(account);
		}
	}
	
	@NotNull
	private ModuleConfigurations getModuleConfigurations() {
		return Preferences.getInstance().getModuleConfigurations(getDebugName());
	}
	
	public void clearAccounts() {
		accounts = null;
	}
	
	public boolean hasAccount() {
		// Both a stored configuration and a non-null account type are required.
		return (getModuleConfigurations().size() > 0 && getAccountType() != null);
	}

	@NotNull
	protected Account createAccountFromConfiguration(ModuleConfiguration configuration) {
		return new Account(this.getAccountType(), this, configuration);
	}

	@NotNull 
	public Account createEmptyAccount() {
		// Accounts are loaded before the new configuration is added.
		List<Account> accountList = this.getAccounts();
		// Had the cache been built after addConfiguration, it would already hold this account, and
		// the add below would list it twice.
		Account account = createAccountFromConfiguration(addModuleConfiguration());
		accountList.add(account);
		return account;
	}
	
	@NotNull
	protected ModuleConfiguration addModuleConfiguration() {
		return getModuleConfigurations().addConfiguration();
	}

	public void removeAccount(@NotNull Account account) {
		// The cache entry is removed only if the cache is built. The configuration is always
		// removed.
		if (accounts != null) accounts.remove(account);
		account.removeModuleConfiguration();
	}
	public PluginUIManager getPluginUI() {
		return pluginUI;
	}
}
