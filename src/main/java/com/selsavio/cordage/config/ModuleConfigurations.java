/*
 * Holds one module's list of configuration maps inside its owning preferences and marks those
 * preferences dirty when the list or an entry changes.
 */
package com.selsavio.cordage.config;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ModuleConfigurations {

    /**
     * The preferences that own these configurations and are marked dirty on change.
     */
    PreferencesBase prefs;

    public final String moduleName;

    ArrayList<HashMap<String,String>> source;

    public ModuleConfigurations(PreferencesBase prefs, String moduleName, ArrayList<HashMap<String, String>> source) {
        this.prefs = prefs;
        this.moduleName = moduleName;
        this.source = source;
    }

    @NotNull
    public ModuleConfiguration get(int index) {
        // Each call builds a new wrapper, so two calls for one index share the backing map but are
        // distinct objects; an index outside 0..size()-1 throws.
        return new ModuleConfiguration(this, source.get(index));
    }

    public int size() {
        return source.size();
    }

    @NotNull
    public ModuleConfiguration addConfiguration() {
        HashMap<String, String> configuration = new HashMap<>();
        source.add(configuration);
        makeDirty();
        return new ModuleConfiguration(this, configuration);
    }

    public void makeDirty() {
        // Changes are only flagged here; nothing is saved by this call.
        prefs.dirty = true;
    }
}
