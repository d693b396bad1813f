package com.selsavio.cordage.mapwizard;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * A named map stored in the library folder: order import maps, export maps and address book maps.
 * Two maps are the same map when they have the same name.
 */
public abstract class RSMap implements Cloneable {

    /**
     * Where a map reads its data from.
     */
    public enum MapType {
        CSV, ODBC
    }

    private String name;
    /**
     * The map this one was copied from, until the copy is saved.
     */
    public RSMap originalMap;
    /**
     * Built-in maps are never written or deleted.
     */
    public boolean isBuiltin;

    protected RSMap() {
    }

    protected RSMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract String getSerialized() throws JSONException;

    public boolean hasDifferentOriginalMapName() {
        return originalMap != null && !originalMap.getName().equals(getName());
    }

    @NotNull
    public String debugString() {
        return "[" + getClass().getSimpleName() + " " + name + "]";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RSMap && o.getClass() == getClass() && java.util.Objects.equals(name, ((RSMap) o).name);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(name);
    }
}
