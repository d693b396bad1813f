/*
 * Implements CoreAccount on top of a ModuleConfiguration string map: name, test flags, username,
 * password and an active flag are all read from and written to that map, the credentials under
 * keys chosen by the AccountType. Only name changes notify PropertyChangeSupport listeners; the
 * other setters fire nothing. toJSONObject and matchesSettings let an account be exported and
 * compared with a JSON settings object, and several methods return fixed defaults such as
 * NOT_AVAILABLE, true for isConfigured or false for isHiddenPostage.
 */
package com.selsavio.cordage.registration.accounts;

import com.selsavio.cordage.config.ModuleConfiguration;
import com.selsavio.cordage.plugins.MapPropertyAccessor;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.util.PropertyAccessor;
import com.selsavio.cordage.util.dbtypes.DBMoney;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>A base implementation of the core {@link CoreAccount} interface, 
 * backed by the module configuration of the plugin that owns it.
 */
public class Account implements CoreAccount {
	
	private final AccountType accountType;
	private Plugin module;

	
	//Core account settings kept in the module configuration

	public static final String NAME_PROP = "name";

	public static final String TEST_ENVIRONMENT_PROP = "testEnvironment";

	public static final String TEST_MODE_PROP = "testMode";

    /**
     * Static accessors shared by every instance; each knows only its key and is handed this
     * account's settings map on every use, with the two flags converted to Boolean.
     */
    private static final PropertyAccessor<String> name = 
        new MapPropertyAccessor(NAME_PROP);

    private static final PropertyAccessor<Boolean> testEnvironment = 
        new MapPropertyAccessor(TEST_ENVIRONMENT_PROP).withConversionTo(Boolean.class);

    private static final PropertyAccessor<Boolean> testMode = 
        new MapPropertyAccessor(TEST_MODE_PROP).withConversionTo(Boolean.class);


	@NotNull
	protected final ModuleConfiguration settings;

	@NotNull
	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	
	/**
	 * A null settings argument is replaced with a new empty ModuleConfiguration, so settings is
	 * never null after construction.
	 */
	public Account(AccountType accountType, Plugin module, @Nullable ModuleConfiguration settings) {
		this.accountType = accountType;
		this.module = module;
		if (settings == null)
			settings = new ModuleConfiguration();
		this.settings = settings;
	}
	
	public Plugin getModule() {
		return module;
	}

	/**
	 * Uses the stored name only when DBString reports it non-empty; otherwise returns the account
	 * type's name, so an account with no stored name shows its type's name.
	 */
	@Nullable
	public String getEffectiveName() {
		String aName = getName();
		return DBString.of(aName).isNotEmpty() ? aName : getDefaultName();
	}

    public String getDefaultName() {
        return getAccountType().getName();
    }

    @Nullable
	public String getName() {
		return name.getValue(settings);
	}

	/**
	 * A name DBString does not count as non-empty is stored as null, so getEffectiveName falls
	 * back to the default; the change event still reports the argument as passed, not the stored
	 * value.
	 */
	public void setName(String name) {
		String oldName = getName();
		String value = DBString.of(name).isNotEmpty() ? name : null;
		Account.name.setValue(settings, value);
		propertyChangeSupport.firePropertyChange(NAME_PROP,oldName,name);
	}

	@Nullable
	public String getId() {
		return null;
	}

	@Nullable
	public String getDescription() {
		return getAccountType().getName();
	}

	public AccountType getAccountType() {
		return accountType;
	}

	@Override
	@Nullable
	public String getUsername() {
		return settings.get(accountType.getUsernamePropertyName());
	}

	public void setUsername(String username) {
		settings.put(accountType.getUsernamePropertyName(), username);
	}

	@Override
	@Nullable
	public String getPassword() {
		return settings.get(accountType.getPasswordPropertyName());
	}

	public void setPassword(String password) {
		settings.put(accountType.getPasswordPropertyName(), password);
	}

	/* remove a Property Change Listener */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	/* add a Property change listener */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}
	
	public AccountSettingsSupport getSettingsController() {
		return accountType.getAccountSettingsController(this);
	}

	@Override
	public boolean isTestEnvironment() {
		return testEnvironment.getValue(settings);
	}

	public void setTestEnvironment(boolean val) {
		testEnvironment.setValue(settings, val);
	}


	@Override
	public boolean isTestMode() {
	    return testMode.getValue(settings);
    }

    public void setTestMode(boolean isTestMode) {
        testMode.setValue(settings, isTestMode);
    }

    public boolean isConfigured() {
		return true;
	}

	public boolean areAllRequiredPropertiesMissing() {
		return false;
	}

	/**
	 * Inactive is stored as a null value rather than the text false; getActiveProp's
	 * Boolean.valueOf reads a null and any text other than true, ignoring case, as false.
	 */
	public void setActiveProp(boolean active) {
		settings.put("active", active ? Boolean.TRUE.toString() : null);
	}

	public boolean getActiveProp() {
		return Boolean.valueOf(settings.get("active"));
	}

	public boolean isActive() {
		return getActiveProp();
	}

	public void activate() {
		setActiveProp(true);
	}

	protected void setSetting(@NotNull String name, @Nullable String value) {
		settings.put(name, value);
	}

	@Nullable
	protected String getSetting(@NotNull String name) {
		return settings.get(name);
	}
	
	public void removeModuleConfiguration() {
		settings.removeFromModuleConfigurations();
	}

    public void removeItselfFromModule() {
        getModule().removeAccount(this);
    }

    public String getTrueKeyServiceName() {
		return getClass().getSimpleName();
	}

	/**
	 * putOpt skips null values, so a missing username or password is left out of the object; the
	 * effective name is exported, so a default name appears when none is stored.
	 */
	public JSONObject toJSONObject() throws JSONException {
		return new JSONObject()
				.putOpt(NAME_PROP, getEffectiveName())
				.putOpt(accountType.getUsernamePropertyName(), getUsername())
				.putOpt(accountType.getPasswordPropertyName(), getPassword())
				.putOpt(TEST_ENVIRONMENT_PROP, isTestEnvironment())
				.putOpt(TEST_MODE_PROP, isTestMode());
	}

	/**
	 * Both stored credentials must be non-null, non-empty and equal to the JSON values under the
	 * type's keys; optString yields an empty string for an absent key, which can never equal a
	 * non-empty credential. The name and the test flags are not compared.
	 */
	public boolean matchesSettings(@NotNull JSONObject settings) {
		return 
			getUsername() != null && !getUsername().isEmpty() && getUsername().equals(settings.optString(accountType.getUsernamePropertyName())) && 
			getPassword() != null && !getPassword().isEmpty() && getPassword().equals(settings.optString(accountType.getPasswordPropertyName()));
	}

	public boolean isHiddenPostage() {
		return false;
	}
	
	@Override
	public void setAvailablePostage(@NotNull DBMoney newValue) {
	}

	public DBString getDefaultSortType() {
		return DBString.of();
	}

	@Override
	public String toString() {
		return getEffectiveName();
	}

	public AccountState getState() {
		return AccountState.NOT_AVAILABLE;
	}
}
