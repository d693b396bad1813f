/*
 * Stores preference values by key name in a registry and keeps a cached JSON string of each value,
 * which is used to tell whether a new value really differs. Each change goes through setValue: the
 * value is converted to the key's declared types, skipped if its JSON form is unchanged, stored,
 * marked dirty, and announced as a PreferenceDidChangeNotification when events are enabled. load
 * and reloadFromJson read maps from FileSettings and feed them through the same setValue path.
 * With autosave on, the object listens for its own change notifications and asks a CallDelayer to
 * run save, which writes only while dirty. The static helpers act on Preferences.getInstance().
 */
package com.selsavio.cordage.config;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.CallDelayer;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.cordage.util.CoreUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesBase extends CorePreferences {

	static final Logger log = Logger.getLogger(PreferencesBase.class);
	private static Logger trace = Logger.getLogger("trace");

	/**
	 * These are the default postponable and maximum delays, in milliseconds, for the autosave
	 * CallDelayer.
	 */
	public static final int AUTO_SAVE_POSTPONABLE_DELAY = 1000;	// 1 second
	public static final int AUTO_SAVE_MAX_DELAY = 10000;		// 10 seconds

	/*
	 * Storage for keys/values loaded from backing settings file.
	 */
	@NotNull
	private final FileSettings fileSettings;
	/**
	 * setValue sets this flag, and load and a successful save clear it; reloadFromJson leaves it
	 * set if any value changed.
	 */
	boolean dirty = false;
	private boolean autosave = false;
	/**
	 * When false, setValue posts no notification, so autosave is not triggered either.
	 */
	protected boolean eventsEnabled = true;
	@NotNull
	private final CallDelayer saveDelayer;
	/**
	 * A missing entry means the key is unset and getValue falls back to the key's default; setting
	 * null removes the entry.
	 */
	protected final HashMap<String, Serializable> registry = new HashMap<String, Serializable>();
	// Values as they would be represented if they were serialized to JSON; used to detect
	// changed values.
	protected final HashMap<String, String> externalForms = new HashMap<String, String>();
	
	protected PreferencesBase() {
		this(new FileSettings());
	}
	
	protected PreferencesBase(@NotNull FileSettings fileSettings) {
		this(fileSettings, AUTO_SAVE_POSTPONABLE_DELAY, AUTO_SAVE_MAX_DELAY);
	}
	
	protected PreferencesBase(@NotNull FileSettings fileSettings, int autosavePostponableDelay, int autosaveMaxDelay) {
		this.fileSettings = fileSettings;
		// The delayed task calls save, which checks dirty again, so a delayed run after a manual
		// save writes nothing.
		saveDelayer = new CallDelayer("Preferences Autosave", new Runnable() {
			public void run() {
				save();
			}
		}, autosavePostponableDelay, autosaveMaxDelay);
	}

	public synchronized void load() {
		Map<String, Serializable> loadedSettings = fileSettings.loadFromFiles();
		updateRegistryFromMap(loadedSettings);
		// Cleared after the map is applied, because setValue marks dirty for each changed key.
		// Keys missing from the files keep their current values, unlike reloadFromJson.
		dirty = false;	// Not agnostic. Assume no other place changes values.
	}
	
	public synchronized void reloadFromJson(JSONObject root) throws JSONException, IOException {
		Map<String, Serializable> loadedSettings = fileSettings.settingsJsonToMap(root);
		// Unlike load, keys absent from the JSON are reset to unset.
		reloadRegistryFromMap(loadedSettings);
	}

	/**
	 * Whether values have changed since the last load or save.
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Set the autosave setting
	 * 
	 */
	public void setAutoSave(boolean autosave) {
		// The observer is added only on a false-to-true change, so repeated calls do not register
		// twice; switching off removes every observation of this object from the default center.
		if (!(this.autosave) && autosave) {
			NotificationCenter.defaultCenter().addObserver(this, "doAutoSave", "PreferenceDidChangeNotification", null);
		} else if (this.autosave && !(autosave)) {
			NotificationCenter.defaultCenter().removeObserver(this);
		}
		this.autosave = autosave;
	}

	/**
	 * Performs a save, delaying disk writes until a significant period has elapsed
	 * since the last modification of the model, up to a maximum time.
	 */
	@CallbackTarget
	public void doAutoSave() {
		if (autosave) {
			saveDelayer.callSoon();
		}
	}

	/*
	 * Persistence.
	 */
	public void save() {
		// If saveActual fails, dirty stays true and a later save tries again.
		if (dirty) {
			saveActual();
		}
	}

	private synchronized void saveActual() {
		try {
			fileSettings.save(this);
			dirty = false;
		} catch (IOException e) {
			log.error("Unable to save settings", e);
		}
	}

	public static Serializable get(@NotNull RegistryKey key) {
		return Preferences.getInstance().getValue(key);
	}
	
	@NotNull
	public Serializable getValue(@NotNull RegistryKey key) {
		Serializable r = registry.get(key.KEY_NAME);
		if (r == null) {
			// Defaults for mutable keys are deep-copied by serialization, so a caller that changes
			// the returned object does not alter the shared default.
			return (key.immutable) ? key.DEFAULT_VALUE : getInstanceOfDefaultValue(key.DEFAULT_VALUE);
		}
		return r;
	}

	@NotNull
	private Serializable getInstanceOfDefaultValue(Serializable defValue) {
		return SerializationUtils.clone(defValue);
	}
	
	public static boolean isSet(@NotNull RegistryKey key) {
		return Preferences.getInstance().isSetValue(key);
	}
	
	public boolean isSetValue(@NotNull RegistryKey key) {
		// Only explicitly stored values count; a key that falls back to its default reports false.
		Serializable r = registry.get(key.KEY_NAME);
		return r != null;
	}

	@Nullable
	public static Serializable coerce(@Nullable Serializable value, @NotNull ImmutableList<Class<? extends Serializable>> classes) {
		// classes[0] is the target type, and the later entries describe contained keys or
		// elements.
		@SuppressWarnings("unchecked")
		Class cls = classes.get(0);
		// A value that already fits classes[0] is returned unchanged, nested contents included.
		// Example: Integer 5 with target Long returns Long 5 at once, while Integer 3 with target
		// Double becomes Double 3.0 and goes on to the final check.
		if (value != null && !(cls.isAssignableFrom(value.getClass()))) {
			// Coerce some known common types.
			if (cls == Long.class && value instanceof Integer) {
				return new Long((Integer) value);
			}
			if (cls == Double.class && value instanceof Float) {
				value = new Double((Float) value);
			}
			if (cls == Double.class && value instanceof Integer) {
				value = new Double((Integer) value);
			}
			if (cls == Float.class && value instanceof Double) {
				value = new Float((Double) value);
			}
			if (cls == Float.class && value instanceof Integer) {
				value = new Float((Integer) value);
			}
			if (cls.isAssignableFrom(ImmutableMap.class) && value instanceof Map<?,?>) {
				// Drop null values before making immutable.
				CoreUtil.removeNullValues((Map<?, ?>) value);
				value = ImmutableMap.copyOf((Map<?,?>) value);
			}
			if (cls.isAssignableFrom(ImmutableList.class) && value instanceof List<?>) {
				value = ImmutableList.copyOf((List<?>) value);
			}
			
			// Map values: keys are coerced to classes[1], values to classes[2] and onward.
			if (value instanceof Map && classes.size() > 2) {
				HashMap<Serializable, Serializable> newMap = Maps.newHashMap();
				Map map = (Map)value;
				for (Object key : map.keySet()) {
					Serializable coercedKey = coerce((Serializable) key, classes.subList(1, 2));
					Serializable coercedValue = coerce((Serializable) map.get(key), classes.subList(2, classes.size()));
					newMap.put(coercedKey, coercedValue);
				}
				value = ImmutableMap.copyOf(newMap);
			}
			// classes[0] = The top ImmutableList
			// classes[1, 2, 3, etc.] = Its contained elements
			if (value instanceof List && classes.size() > 1) {
				ArrayList<Serializable> newList = Lists.newArrayList();
				List list = (List)value;
				for (Object entry : list) {
					Serializable coercedValue = coerce((Serializable) entry, classes.subList(1, classes.size()));
					newList.add(coercedValue);
				}
				value = ImmutableList.copyOf(newList);
			}
		}
		// A value that still does not fit throws IllegalArgumentException, which
		// updateRegistryFromMap catches and logs; null always passes.
		Preconditions.checkArgument(value == null || cls.isAssignableFrom(value.getClass()), "Preference value is not an instance of %s.", cls);
		return value;
	}

	public synchronized void setValue(@NotNull RegistryKey key, Serializable value) {
		value = coerce(value, key.TYPES);

		// An unchanged value returns without setting dirty or posting a notification, so a reload
		// with equal values does not trigger autosave.
		if (_isEqualToLastSetValue(key.KEY_NAME, (value))) {
			return;
		}

		_setValue(key.KEY_NAME, (value));

		trace.debug(key + " changed to " + externalForms.get(key.KEY_NAME));
		dirty = true;

		if (eventsEnabled) {
			NotificationCenter.defaultCenter()
					.postNotification("PreferenceDidChangeNotification", key);
		}
	}

	protected synchronized void _setValue(String keyName, @Nullable Serializable value) {
		if (value == null) {
			registry.remove(keyName);
			externalForms.remove(keyName);
		} else {
			registry.put(keyName, value);
			// Cache the serialized form.
			try {
				// The cached string is what _isEqualToLastSetValue compares against later. A
				// serialization failure is rethrown as an AssertionError.
				externalForms.put(keyName, FileSetting.fromInternalValue(keyName,
						value).asJsonObject().toString());
			} catch (Exception e) {
				AssertionError ae = new AssertionError("Unable to serialize preference.");
				ae.initCause(e);
				throw ae;
			}
		}
	}

	protected synchronized boolean _isEqualToLastSetValue(String keyName, @Nullable Serializable value) {
		// For an unset key, only null counts as equal, so clearing an unset key is a no-op.
		if (!registry.containsKey(keyName)) {
			return value == null;
		}
		try {
			String newExternal = FileSetting.fromInternalValue(keyName, value)
					.asJsonObject().toString();
			String s2 = externalForms.get(keyName);
			if (newExternal.equals(s2)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to serialize preference.");
			ae.initCause(e);
			throw ae;
		}
	}

	@NotNull
	public HashMap<String, ArrayList<HashMap<String, String>>> getModuleOptions() {
		// Unchecked cast: callers rely on the MODULES value having this nested map-of-lists shape.
		return ((HashMap<String, ArrayList<HashMap<String, String>>>) getValue(RegistryKey.MODULES));
	}
	
	@NotNull
	public ModuleConfigurations getModuleConfigurations(String moduleName) {
		HashMap<String, ArrayList<HashMap<String, String>>> moduleOptions = this.getModuleOptions();
		// An empty options map is written back through setValue before the lookup; later entries
		// are added to the local map object directly, without another setValue.
		if (moduleOptions.size() == 0) {
			this.setValue(RegistryKey.MODULES, moduleOptions);
		}
		ArrayList<HashMap<String, String>> configurations = moduleOptions.get(moduleName);
		if (configurations == null) {
			configurations = new ArrayList<HashMap<String, String>>();
			moduleOptions.put(moduleName, configurations);
		}
		return new ModuleConfigurations(this, moduleName, configurations);
	}
	
	public void setModuleValue(String moduleName, String moduleKey, String value) {
		ModuleConfigurations cc = this.getModuleConfigurations(moduleName);
		// These single-value helpers use only the first configuration and create one when none
		// exist.
		ModuleConfiguration c = cc.size() > 0 ? cc.get(0) : cc.addConfiguration();
		c.put(moduleKey, value);
	}
	@Nullable
	public String getModuleValue(String moduleName, String moduleKey) {
		ModuleConfigurations cc = this.getModuleConfigurations(moduleName);
		// Returns null when the module has no configuration or the key is absent.
		return cc.size() > 0 ? cc.get(0).get(moduleKey) : null;
	}

	/*
	 * Static shortcuts to the shared preferences instance.
	 */
	public static boolean getBool(@NotNull RegistryKey key) {
		// The unboxing cast throws ClassCastException if the stored value is not a Boolean.
		return (Boolean) get(key);
	}

	public static void put(@NotNull RegistryKey key, Serializable value) {
		Preferences.getInstance().setValue(key, (value));
	}

	/**
	 * Unknown names and wrongly typed values are logged and skipped, and null values are skipped
	 * without clearing the key. The returned list holds every key accepted by setValue, even ones
	 * whose value did not change.
	 */
	protected List<RegistryKey> updateRegistryFromMap(@NotNull Map<String, Serializable> map) {
		List<RegistryKey> updatedKeys = new ArrayList<RegistryKey>(map.size());
		for (String key : map.keySet()) {
			String name = key;
			RegistryKey regKey = RegistryKey.forName(name);
			Object settingsValue = map.get(key);

			if (regKey == null) {
				log.warn(String.format("Settings key '%s' not found.", name));
				continue;
			}

			if (settingsValue != null) {
				try {
					setValue(regKey, (Serializable) settingsValue);
					updatedKeys.add(regKey);
				} catch (IllegalArgumentException e) {
					log.error(String.format("Key-value %s = %s has wrong type: "
							+ e.getMessage(), regKey.name(), settingsValue), e);
				}
			}
		}
		return updatedKeys;
	}

	protected void reloadRegistryFromMap(@NotNull Map<String, Serializable> map) {
		List<RegistryKey> updatedKeys = updateRegistryFromMap(map);
		// Example: if the map holds only one known key, every other RegistryKey is set to null and
		// so removed from the registry.
		for (RegistryKey regKey : RegistryKey.values()) {
			if (!updatedKeys.contains(regKey)) {
				setValue(regKey, null);
			}
		}
	}
	
	@NotNull
	public byte[] getSerialized() {
		return fileSettings.getSerialized(this);
	}
}
