/*
 * Abstract map that links destination fields to source column headers and records where the source
 * data lives. Single-valued links sit in one map and repeatable links as ordered header lists.
 * Source settings (type, host, login, password, table) sit in an auxiliary map whose missing
 * values fall back to per-key defaults. Subclasses supply the field list, a type header, the
 * version written and the versions accepted. getSerialized writes JSON with type, version, name,
 * columns, simple_links, repeat_links and auxiliary sections, and deserialize reads that layout
 * back for the fields the subclass lists.
 */
package com.selsavio.cordage.mapwizard;

import com.selsavio.cordage.tablestorage.TableColumn;
import com.selsavio.cordage.util.Debug;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONWriter;

public abstract class ImportMap extends RSMap {

    private final HashMap<LinkDestination, String> singleLinks = new HashMap<>();
    private final HashMap<LinkDestination, ArrayList<String>> repeatLinks = new HashMap<>();
    /**
     * The SOURCE_TYPE value may be a MapType (from setCSV) or its string form (from setSourceType
     * or JSON). getSourceType accepts both.
     */
    private final HashMap<AuxiliaryKey, Object> auxiliaryData = new HashMap<>();
    @Nullable
    private TableColumn[] columns = null;

    protected ImportMap(String name) {
        super(name);
    }

    protected ImportMap() {
        super();
    }

    public abstract LinkDestination[] getFields();

    /**
     * getAuxiliary returns def when the stored value is null or absent. SOURCE_TYPE is the only
     * key with a non-null default, CSV.
     */
    private enum AuxiliaryKey {
        SOURCE_TYPE(MapType.CSV),
        SOURCE_HOST(null),
        SOURCE_LOGIN(null),
        SOURCE_PASSWORD(null),
        SOURCE_TABLE(null);
        final Object def;

        AuxiliaryKey(Object def) {
            this.def = def;
        }
    }

    public void define(@NotNull LinkDestination dest, String headerName) {
        // Repeatable destinations are rejected here; they go through addRepeatLink.
        if (dest.isRepeatable()) throw new IllegalArgumentException("This link must be defined as a repeatable link.");
        singleLinks.put(dest, headerName);
    }

    public String getLink(@NotNull LinkDestination dest) {
        if (dest.isRepeatable()) throw new IllegalArgumentException("The specified link is repeatable.");
        // Returns null when the destination was never defined, or was read back with a value that
        // is not a string.
        return singleLinks.get(dest);
    }

    public void clearRepeatLink(@NotNull LinkDestination dest) {
        if (!dest.isRepeatable()) throw new IllegalArgumentException("This link cannot be repeated.");
        repeatLinks.remove(dest);
    }

    /**
     * Appends to the destination's list, creating the list on first use. Order and duplicate
     * headers are kept.
     */
    public void addRepeatLink(@NotNull LinkDestination dest, String headerName) {
        if (!dest.isRepeatable()) throw new IllegalArgumentException("This link cannot be repeated.");

        ArrayList<String> link = repeatLinks.get(dest);
        if (link == null) {
            link = new ArrayList<>();
        }
        link.add(headerName);
        repeatLinks.put(dest, link);
    }

    @NotNull
    public ArrayList<String> getRepeatLinks(@NotNull LinkDestination dest) {
        if (!dest.isRepeatable()) throw new IllegalArgumentException("This link cannot be repeated.");
        ArrayList<String> link = repeatLinks.get(dest);
        if (link == null) {
            link = new ArrayList<>();
        }
        // Returns a shallow copy, or a fresh empty list, so callers cannot change the stored
        // links.
        return (ArrayList<String>) link.clone();
    }

    @Nullable
    public String getRepeatLink(@NotNull LinkDestination dest, int index) {
        ArrayList<String> linkList = getRepeatLinks(dest);
        if (index >= linkList.size()) {
            return null;
        }
        return linkList.get(index);
    }

    /**
     * Longest link list across the given destinations. Example: two destinations holding 2 and 3
     * headers give 3, and an empty array gives 0.
     */
    public int getMaxRepeats(@NotNull LinkDestination[] destinations) {
        int max = 0;
        for (LinkDestination dest : destinations) {
            max = Math.max(getRepeatLinks(dest).size(), max);
        }
        return max;
    }

    @NotNull
    public Map<LinkDestination, String> getOrderDataMap() {
        // Returns the live map, so edits by the caller change this map's simple links.
        return singleLinks;
    }

    private Object getAuxiliary(@NotNull AuxiliaryKey key) {
        Object val = auxiliaryData.get(key);
        if (val == null) {
            val = key.def;
        }
        return val;
    }

    public void setSourceType(@NotNull MapType type) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_TYPE, type.toString());
    }

    @Nullable
    public MapType getSourceType() {
        // Matching is by toString, ignoring case, so both the enum and the string stored forms
        // resolve. An unrecognised string gives null.
        String typeString = getAuxiliary(AuxiliaryKey.SOURCE_TYPE).toString();
        for (MapType candidate : MapType.values()) {
            if (candidate.toString().equalsIgnoreCase(typeString)) {
                return candidate;
            }
        }
        return null;
    }

    @Nullable
    public TableColumn[] getColumns() {
        return this.columns;
    }

    @NotNull
    public String[] getColumnNames() {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            names[i] = columns[i].name;
        }
        return names;
    }

    @Nullable
    public TableColumn columnWithName(String aName) {
        for (TableColumn aColumn : columns) {
            if (aColumn.name.equals(aName)) {
                return aColumn;
            }
        }
        return null;
    }

    /**
     * Keeps the first column for each name, compared ignoring case. Example: "Id", "ID", "Name"
     * become "Id", "Name". A null or empty name throws before the stored columns are replaced.
     */
    public void setColumns(@NotNull TableColumn[] columnList) {
        HashSet<String> seenHeaders = new HashSet<>();
        ArrayList<TableColumn> uniqueColumns = new ArrayList<>();

        for (TableColumn aColumn : columnList) {
            if (aColumn.name == null || aColumn.name.equals("")) {
                throw new IllegalArgumentException("Found column without a name.");
            }

            String aName = aColumn.name.toLowerCase();
            if (!seenHeaders.contains(aName)) {
                seenHeaders.add(aName);
                uniqueColumns.add(aColumn);
            }
        }

        columns = uniqueColumns.toArray(new TableColumn[0]);
    }

    @Override
    public String getSerialized() throws JSONException {
        // JSONWriter writes straight into r, so the direct writes to r add newlines and
        // indentation between its tokens. This adds only whitespace, and the text still parses as
        // JSON.
        StringWriter r = new StringWriter();
        JSONWriter writer = new JSONWriter(r);
        writer.object();
        writer.key("type");
        writer.value(getSerializationHeader());

        r.append('\n');
        writer.key("version");
        writer.value(getVersion());

        r.append('\n');
        writer.key("name");
        writer.value(getName());

        r.append('\n');
        writer.key("columns");
        JSONArray columnArray = new JSONArray();
        for (TableColumn aTableColumn : columns) {
            columnArray.put(aTableColumn.asJsonObject());
        }
        writer.value(columnArray);

        r.append('\n');
        r.write("\n");

        r.append('\n');
        writer.key("simple_links");
        writeMap(r, writer, singleLinks);

        writer.key("repeat_links");
        writeMap(r, writer, repeatLinks);

        writer.key("auxiliary");
        // Goes through getAuxilaryData, so a subclass override changes what is written.
        writeMap(r, writer, getAuxilaryData());
        r.append('\n');
        writer.endObject();
        return r.toString();
    }

    @NotNull
    protected Map getAuxilaryData() {
        return auxiliaryData;
    }

    /**
     * Writes one JSON object. Keys are sorted by name (for LinkDestination and AuxiliaryKey) or by
     * toString, so the output order does not depend on HashMap ordering. ArrayList values become
     * JSON arrays; other values go to the writer unchanged.
     */
    private void writeMap(@NotNull StringWriter r, @NotNull JSONWriter writer, @NotNull Map map) throws JSONException {
        writer.object();
        r.write("\n  ");
        ArrayList<Object> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                String keyString1;
                if (o1 instanceof LinkDestination) {
                    keyString1 = ((LinkDestination) o1).name();
                } else if (o1 instanceof AuxiliaryKey) {
                    keyString1 = ((AuxiliaryKey) o1).name();
                } else {
                    keyString1 = o1.toString();
                }
                String keyString2;
                if (o2 instanceof LinkDestination) {
                    keyString2 = ((LinkDestination) o2).name();
                } else if (o2 instanceof AuxiliaryKey) {
                    keyString2 = ((AuxiliaryKey) o2).name();
                } else {
                    keyString2 = o2.toString();
                }
                return keyString1.compareTo(keyString2);
            }
        });
        for (Object key : keys) {
            String keyString;
            if (key instanceof LinkDestination) {
                keyString = ((LinkDestination) key).name();
            } else if (key instanceof AuxiliaryKey) {
                keyString = ((AuxiliaryKey) key).name();
            } else {
                keyString = key.toString();
            }
            writer.key(keyString);
            Object value = map.get(key);
            if (value instanceof ArrayList) {
                writer.value(new JSONArray((ArrayList) value));
            } else {
                writer.value(value);
            }
            r.write("\n  ");
        }
        r.append('\n');
        writer.endObject();
    }

    public void readFrom(byte[] data) throws IOException, JSONException {
        deserialize(new String(data, "UTF-8"));
    }

    /**
     * Checks run in order: the type header, ignoring case, then the version against
     * getSupportedVersions. Either failure throws IOException before any field of this map
     * changes.
     */
    protected void deserialize(String source) throws JSONException, IOException {
        JSONObject root = new JSONObject(source);
        Logger.getLogger("trace").debug(Debug.dump(root));
        if (!root.getString("type").equalsIgnoreCase(getSerializationHeader())) {
            throw new IOException("Not a ReadyShipper map.");
        }

        long version = root.getLong("version");
        boolean supported = false;
        for (long supportedVersion : getSupportedVersions()) {
            if (supportedVersion == version) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            throw new IOException("Unknown file version " + version + ".");
        }

        setName(root.getString("name"));
        TableColumn[] someColumns;
        // A "headers" array of plain names is also accepted, and each name becomes a column with
        // null as its second constructor argument. Otherwise "columns" holds one JSON object per
        // column.
        if (root.has("headers")) {
            JSONArray headers = root.getJSONArray("headers");
            someColumns = new TableColumn[headers.length()];
            for (int i = 0; i < headers.length(); i++) {
                someColumns[i] = new TableColumn(headers.getString(i), null);
            }
        } else {
            JSONArray columns = root.getJSONArray("columns");
            someColumns = new TableColumn[columns.length()];
            for (int i = 0; i < columns.length(); i++) {
                someColumns[i] = new TableColumn(columns.getJSONObject(i));
            }
        }
        setColumns(someColumns);

        JSONObject json_simple_links = root.getJSONObject("simple_links");
        Logger.getLogger("trace").debug(Debug.dump(json_simple_links));
        JSONObject json_repeat_links = root.getJSONObject("repeat_links");
        // Only destinations from getFields are read, so other keys in the file are ignored. An
        // absent repeat key gives an empty list. A simple link whose value is missing or not a
        // string is stored as null.
        for (LinkDestination link : getFields()) {
            if (link.isRepeatable()) {
                String r[] = deserializeStringArray(json_repeat_links, link.name());
                repeatLinks.put(link, new ArrayList<>(Arrays.asList(r)));
            } else {
                Object v = json_simple_links.opt(link.name());
                if (v instanceof String) {
                    singleLinks.put(link, (String) json_simple_links.opt(link.name()));
                } else {
                    singleLinks.put(link, null);
                }
            }
        }

        JSONObject json_auxiliary = root.getJSONObject("auxiliary");
        deserializeAuxilaryData(json_auxiliary);
    }

    /**
     * Every key is stored, as null when absent from the JSON, so getAuxiliary then falls back to
     * the defaults. A subclass may override this to read more.
     */
    protected void deserializeAuxilaryData(@NotNull JSONObject json_auxiliary) {
        for (AuxiliaryKey key : AuxiliaryKey.values()) {
            auxiliaryData.put(key, json_auxiliary.opt(key.name()));
        }
    }

    @NotNull
    private String[] deserializeStringArray(@NotNull JSONObject root, String key) throws JSONException {
        JSONArray ar = root.optJSONArray(key);
        if (ar == null) {
            return new String[0];
        }
        String r[] = new String[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
            Object v = ar.opt(i);
            if (v instanceof String) {
                r[i] = (String) v;
            } else {
                r[i] = null;
            }
        }
        return r;
    }

    public void setSourceHost(String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_HOST, text);
    }

    public void setSourceLogin(String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_LOGIN, text);
    }

    public void setSourcePassword(String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_PASSWORD, text);
    }

    public void setSourceTable(String text) {
        auxiliaryData.put(AuxiliaryKey.SOURCE_TABLE, text);
    }

    @NotNull
    public String getSourceHost() {
        return (String) getAuxiliary(AuxiliaryKey.SOURCE_HOST);
    }

    @NotNull
    public String getSourceLogin() {
        return (String) getAuxiliary(AuxiliaryKey.SOURCE_LOGIN);
    }

    @NotNull
    public String getSourcePassword() {
        return (String) getAuxiliary(AuxiliaryKey.SOURCE_PASSWORD);
    }

    @NotNull
    public String getSourceTable() {
        return (String) getAuxiliary(AuxiliaryKey.SOURCE_TABLE);
    }

    public void setCSV(boolean isCSV) {
        // Stores the enum itself, unlike setSourceType, which stores its string; isCSV works with
        // either.
        auxiliaryData.put(AuxiliaryKey.SOURCE_TYPE, isCSV ? MapType.CSV : MapType.ODBC);
    }

    public boolean isCSV() {
        return getSourceType() == MapType.CSV;
    }

    @NotNull
    public abstract String getIntroText();

    @NotNull
    protected abstract String getSerializationHeader();

    /**
     * Written as "version" by getSerialized. When reading, the file's version is checked against
     * getSupportedVersions instead.
     */
    protected abstract long getVersion();

    @NotNull
    protected abstract long[] getSupportedVersions();

}
