/*
 * Wraps one module configuration's string map as a Map view whose writes go through setValue,
 * which updates the backing map and, when the view belongs to a ModuleConfigurations, marks the
 * owning preferences dirty and may post a change notification. Reads delegate straight to the
 * backing map, while remove, putAll and clear throw.
 */
package com.selsavio.cordage.config;

import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleConfiguration implements Map<String, String> {

    private static Logger trace = Logger.getLogger("trace");

    private ModuleConfigurations moduleConfigurations;
    private HashMap<String, String> source;

    public ModuleConfiguration() {
        // Without an owner, setValue only edits the map: nothing is marked dirty and no
        // notification is posted.
        this(null, new HashMap<String, String>());
    }

    public ModuleConfiguration(ModuleConfigurations moduleConfigurations, HashMap<String, String> source) {
        this.moduleConfigurations = moduleConfigurations;
        this.source = source;
    }

    public void setValue(String moduleKey, @Nullable String value) {
        // A null value deletes the key, so put(key, null) removes the entry rather than storing
        // null.
        if (value == null)
            source.remove(moduleKey);
        else
            source.put(moduleKey, value);
        if (moduleConfigurations != null) {
            trace.debug("Module " + moduleConfigurations.moduleName + ", key " + moduleKey + " changed to " + Debug.dump(value, 1));
            makeDirty();
            // The notification object has the form "module:<moduleName>:<key>".
            if (moduleConfigurations.prefs.eventsEnabled)
                NotificationCenter.defaultCenter().postNotification("PreferenceDidChangeNotification", "module:" + moduleConfigurations.moduleName + ":" + moduleKey);
        }
    }

    public String put(String key, String value) {
        setValue(key, value);
        return value;
    }

    @NotNull
    public String remove(Object key) {
        throw new UnsupportedOperationException("remove not supported");
    }

    public void putAll(Map<? extends String,? extends String> m) {
        throw new UnsupportedOperationException("putAll not supported");
    }

    public void clear() {
        throw new UnsupportedOperationException("clear not supported");
    }

    @NotNull
    public Set<String> keySet() {
        // Key, value and entry views are live views of the backing map; changes made through them
        // skip setValue, so no dirty flag or notification follows.
        return source.keySet();
    }

    @NotNull
    public Collection<String> values() {
        return source.values();
    }

    @NotNull
    public Set<Entry<String,String>> entrySet() {
        return source.entrySet();
    }

    private void makeDirty() {
        moduleConfigurations.makeDirty();
    }

    public int size() {
        return source.size();
    }

    public boolean isEmpty() {
        return source.isEmpty();
    }

    public boolean containsKey(Object key) {
        return source.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return source.containsValue(value);
    }

    public String get(Object key) {
        return source.get(key);
    }

    /**
     * Needs an owner; with a null moduleConfigurations this throws a NullPointerException.
     */
    public void removeFromModuleConfigurations() {
        for (Iterator<?> it = moduleConfigurations.source.iterator(); it.hasNext(); ) {
            // Identity comparison, so another configuration with equal contents is left in place.
            if (it.next() == source) {
                it.remove();
                break;
            }
        }
        moduleConfigurations.makeDirty();
    }
}
