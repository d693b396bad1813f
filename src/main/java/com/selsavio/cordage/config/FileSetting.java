/*
 * Holds one named setting in two forms, an internal Java value and an external JSON-friendly
 * value, and converts between them lazily. Each factory fills one side. The internal getters run
 * generateInternal and the external getters run generateExternal, and each of these returns early
 * once its side is set. Maps, lists and JSON arrays or objects convert by building a child
 * FileSetting for each entry and recursing. The encoding chosen (plain, DBString,
 * JsonSerializable, or base64 of gzipped Java serialization) is recorded as a flag suffix on the
 * external key, so the reverse conversion can pick the matching decoder.
 */
package com.selsavio.cordage.config;

import com.selsavio.cordage.util.Base64;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.GZIPHelper;
import com.selsavio.cordage.util.JsonSerializable;
import com.selsavio.cordage.util.dbtypes.DBString;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class FileSetting {
    
    private final Logger log = Logger.getLogger(getClass());
    
    /**
     * Key built from the internal name; set by fromInternalValue, or rebuilt from externalName
     * inside generateInternal.
     */
    @Nullable FileSettingKey name;
    /**
     * Internal Java value; null means not yet generated, so generateInternal runs again on each
     * internal access while it stays null.
     */
    @Nullable Serializable internal;

    /**
     * External JSON-friendly value; null likewise means not yet generated, and generateExternal
     * falls back to serialization whenever no branch produces a value.
     */
    private @Nullable Object external = null;
    /**
     * Key holding the external name and the flag that tells generateInternal how external must be
     * decoded.
     */
    private @Nullable FileSettingKey externalName = null;
  
     /**
      * Wraps a Java value under its internal name; the external form is computed only when first
      * requested.
      */
     public static @NotNull FileSetting fromInternalValue(
        String name,
        Serializable value
    ) {
        return new FileSetting(name, value);
    }
    
    private FileSetting(
        String name,
        Serializable value
    ) {
        this.name = FileSettingKey.createKeyFromInternalName(name);
        internal = value;
    }
    
    
    
  
     /**
      * Accepts a JSON object with a single member, whose name is the external key (possibly with a
      * flag suffix) and whose value is the external value.
      */
     public static @NotNull FileSetting fromExternalJson(
        @NotNull JSONObject json
    ) throws JSONException {
        return new FileSetting(json);
    }
    
    private FileSetting(
        @NotNull JSONObject json
    ) throws JSONException {
        final String[] names = JSONObject.getNames(json);
        // An object with two members, e.g. {"a":1,"b":2}, is rejected because a setting carries
        // exactly one key.
        if (names.length != 1) {
            throw new IllegalArgumentException("Need exactly one setting in json");
        }
        external = json.get(names[0]);
        externalName = FileSettingKey.createKeyFromExternalName(names[0]);
    }
    

    
    /**
     * Used when recursing into JSON maps and arrays: key is an external name such as a map key or
     * an index like "0", and object is the raw JSON value.
     */
    public static @NotNull FileSetting fromExternalObject(
        String key,
        Object object
    ) {
        return new FileSetting(key, object);
    }
    
    private FileSetting(
        String key, 
        Object object
    ) {
        external = object;
        externalName = FileSettingKey.createKeyFromExternalName(key);
    }
    
     /**
      * Converts from the external side on the first call; later calls return the cached value.
      */
     public @Nullable Serializable getInternalValue() throws IOException {
        generateInternal();
        return internal;
     }
    
     /**
      * generateInternal rebuilds name from externalName when internal is still null, so the
      * returned name has any flag suffix removed.
      */
     public String getInternalName() throws IOException {
        generateInternal();
        return name.internalName;
     }

     /**
      * Reads externalName directly without generating it, so it is meaningful only after an
      * external factory or an external getter has set that key.
      */
     public boolean isBase64GzipSerialized() {
         return externalName.flags.equals(SettingType.BASE64_GZIP_SERIALIZED.id);
     }
   
     /**
      * Converts from the internal side on the first call and caches the result.
      */
     public @Nullable Object getExternalValue() throws IOException {
        generateExternal();
        return external;
     }
    
     /**
      * The name carries any flag chosen during conversion, e.g. internal "max_size" holding a
      * DBString becomes "max-size/" followed by the DBSTRING id.
      */
     public String getExternalName() throws IOException {
        generateExternal();
        return externalName.externalName;
     }
    
    private void generateExternal() throws IOException {
        if (external != null) {
            return;
        }
        // Starts from the plain key; branches that need a decoder replace it with a flagged key.
        externalName = name;
        // The eight wrapper types and String are already JSON-friendly and pass through unchanged.
        if (internal == null || isStandardProperty(internal.getClass())) {
            external = internal;
        } else if (internal instanceof DBString) {
            // Stored as its string form under the DBSTRING flag, so generateInternal rebuilds it
            // with DBString.of.
            external = ((DBString) internal).toString(null);
            externalName = FileSettingKey.createKeyFromInternalNameWithFlags(name.internalName, SettingType.DBSTRING.id);
        } else if (internal instanceof JsonSerializable) {
            // Stored as a [className, jsonValue] pair so the class can be instantiated again on
            // read; a null result from the helper falls through to serialization.
            external = createExternalJsonSerializable((JsonSerializable) internal);
            externalName = FileSettingKey.createKeyFromInternalNameWithFlags(name.internalName, SettingType.JSON_SERIALIZABLE.id);
        } else if (internal instanceof Integer[]) {
            external = internal;
        } else if (internal instanceof Map) {
            // The map and list helpers return null when an entry cannot be mapped, which leaves
            // external null and ends in serialization below.
            external = createExternalHashMapFromMap((Map) internal);
        } else if (internal instanceof List) {
            external = createExternalList((List) internal);
        }
        
        // Anything that could not be mapped to a JSON-friendly form is serialized
        if (external == null) {
            generateSerial();
        }
    }

    /**
     * Index 0 holds the class name and index 1 the converted JSON value; a JSONException from
     * toJsonObject yields null instead of a list.
     */
    private @Nullable ArrayList<Serializable> createExternalJsonSerializable(@NotNull JsonSerializable jsonSerializable) {
        final ArrayList<Serializable> result = new ArrayList<Serializable>();
        result.add(jsonSerializable.getClass().getName());
        try {
            final Object jsonObject = jsonSerializable.toJsonObject();
            // org.json containers are turned into Map or List forms so the pair can be stored as a
            // Serializable value.
            if (jsonObject instanceof JSONObject) {
                result.add(CoreUtil.jsonObjectToMap((JSONObject)jsonObject));
            } else if (jsonObject instanceof JSONArray) {
                result.add(CoreUtil.jsonArrayToList((JSONArray)jsonObject));
            } else if (jsonObject instanceof Number) {
                result.add((Number)jsonObject);
            } else if (jsonObject instanceof String) {
                result.add((String)jsonObject);
            } else if (jsonObject instanceof Boolean) {
                result.add((Boolean)jsonObject);
            } else if (jsonObject == JSONObject.NULL) {
                // JSONObject.NULL becomes a real null at index 1, so the pair still has two
                // entries.
                result.add(null);
            }
            return result;
        } catch (JSONException e) {}
        return null;
    }

    /**
     * Returns null, sending the whole list to serialization, when the first element would itself
     * need serialization or when any element is not Serializable.
     */
    private @Nullable ArrayList<Serializable> createExternalList(@NotNull List source) throws IOException {
        // Only the first element is probed; it stands for the element type of the whole list.
        if (source.size() > 0 && isBase64Serializable((Serializable)source.get(0))) {
            return null;
        }
        final ArrayList<Serializable> result = new ArrayList<Serializable>(source.size());
        for (int i = 0; i < source.size(); i++) {
            final Object v = source.get(i);
            if (!(v instanceof Serializable)) {
                return null;
            }
            final FileSetting subvalueSetting;
            // JsonSerializable elements are first wrapped in a one-key map, so on read
            // isWrappedJsonSerializable can detect the element by its wrapper key.
            if (v instanceof JsonSerializable) {
                try {
                    subvalueSetting = FileSetting.fromInternalValue("" + i, CoreUtil.jsonObjectToMap(wrapJsonSerializable(v)));
                } catch (JSONException e) {
                    return null;
                }
            } else {
                subvalueSetting = FileSetting.fromInternalValue("" + i, (Serializable)source.get(i));
            }
            // Each element converts through a child setting named by its index, and only that
            // child's external value is kept.
            result.add(i, (Serializable)subvalueSetting.getExternalValue());
        }
        return result;
    }

    /**
     * Converts o through a throwaway setting and inspects the suffix of the resulting external
     * key.
     */
    private boolean isBase64Serializable(Serializable o) throws IOException {
        final FileSetting setting = FileSetting.fromInternalValue("abc", o);
        return setting.getExternalName().endsWith(SettingType.BASE64_GZIP_SERIALIZED.toString());
    }

    /**
     * Each entry becomes a child setting, so the submap's keys are external names with any flag
     * suffix and its values are already converted. A non-String key or a non-Serializable value
     * makes this setting serialize itself and return null.
     */
    private @Nullable HashMap<String, Object> createExternalHashMapFromMap(@NotNull Map map)
        throws IOException
    {
        final HashMap<String,Object> submap = new HashMap<String, Object>();
        // Locking the map only guards iteration against writers that synchronize on the same map
        // object, as a Collections.synchronizedMap wrapper does.
        synchronized(map) {
            for (Object key : map.keySet()) {
                Object subvalue = map.get(key);
                
                if (!(key instanceof String) || !(subvalue instanceof Serializable)) {
                    generateSerial();
                    return null;
                }
                
                final FileSetting subsetting = FileSetting.fromInternalValue((String)key, (Serializable)subvalue);
                submap.put(subsetting.getExternalName(), subsetting.getExternalValue());
            }
        }
        return submap;
    }
    
    /**
     * Java-serializes internal, gzips it, base64-encodes it and strips newlines so the result fits
     * in one JSON string; the flagged key lets generateInternal reverse these steps.
     */
    private void generateSerial() throws IOException {
        externalName = FileSettingKey.createKeyFromInternalNameWithFlags(name.internalName, SettingType.BASE64_GZIP_SERIALIZED.id);
        external = Base64.base64Encode(GZIPHelper.compress(CoreUtil.serialize(internal))).replaceAll("\n", "");
    }

    /**
     * Allocates an empty array with the JSON array's length: an Integer[] when every element is an
     * Integer, otherwise a Serializable[]. For example [1,2,3] gives Integer[3] and [1,"a"] gives
     * Serializable[2]; the elements are not filled.
     */
    protected static @NotNull Serializable[] createShapedArray(@NotNull JSONArray array) throws JSONException {
        if (array.length() == 0) {
            return new Serializable[0];
        }
        Class<?> type = null;
        if (array.get(0) instanceof Integer) {
            type = Integer.class;
            for (int i = 1; i < array.length(); i++) {
                if (!array.get(i).getClass().isAssignableFrom(type)) {
                    return new Serializable[array.length()];
                }
            }
            return (Serializable[]) Array.newInstance(type, array.length());
        }
        return new Serializable[array.length()];
    }
    
    private void generateInternal() throws IOException {
        if (internal != null) {
            return;
        }

        // externalName.internalName already has the flag suffix stripped, so the rebuilt key
        // carries no flag.
        name = FileSettingKey.createKeyFromInternalName(externalName.internalName);

        try {
            // The flag chosen by generateExternal selects the decoder and is checked before the
            // value's runtime type.
            if (externalName.flags.equals(SettingType.DBSTRING.id)) {
                internal = DBString.of((String)external);
            } else if (externalName.flags.equals(SettingType.JSON_SERIALIZABLE.id)) {
                internal = createInternalJsonSerializable(external);
            } else if (isBase64GzipSerialized()) {
                internal = CoreUtil.deserialize(GZIPHelper.decompress(Base64.base64Decode((String)external)));
            } else if (external instanceof JSONArray) {
                internal = createInternalArrayList((JSONArray)external);
            } else if (external instanceof JSONObject) {
                internal = createInternalHashMap((JSONObject)external);
            } else {
                // Anything else, such as a number, string or boolean, is used as it is; a value
                // that is not Serializable raises ClassCastException, reported below as
                // IOException.
                internal = (Serializable)external;
            }
        } catch (ClassCastException e) {
            IOException ie = new IOException("unexpected value class: " + e.getMessage());
            ie.initCause(e);
            throw ie;
        } catch (JSONException e) {
            IOException ie = new IOException("unable to internalize: " + e.getMessage());
            ie.initCause(e);
            throw ie;
        } catch (ClassNotFoundException e) {
            IOException ie = new IOException("unable to internalize: " + e.getMessage());
            ie.initCause(e);
            throw ie;
        } catch (InstantiationException e) {
            IOException ie = new IOException("unable to internalize: " + e.getMessage());
            ie.initCause(e);
            throw ie;
        } catch (IllegalAccessException e) {
            IOException ie = new IOException("unable to internalize: " + e.getMessage());
            ie.initCause(e);
            throw ie;
        }
    }

    /**
     * Reads a [className, json] pair, creates the class through its no-argument constructor and
     * lets fromJsonObject rebuild the value; the class must implement JsonSerializable and the
     * result must be Serializable.
     */
    private @NotNull Serializable createInternalJsonSerializable(Object jsonSerializedObject) throws JSONException, ClassNotFoundException, IllegalAccessException, InstantiationException, IOException {
        final String className = extractClassNameFromJsonSerializedObject(jsonSerializedObject);
        final Object jsonObject = extractJsonObjectFromJsonSerializedObject(jsonSerializedObject);
        final Class<?> clazz = Class.forName((String)className);
        final Object jsonObj = clazz.newInstance();
        return (Serializable)((JsonSerializable)jsonObj).fromJsonObject(jsonObject);
    }

    /**
     * Accepts a JSONArray when read from JSON, or an ArrayList when the pair was built in memory
     * by createExternalJsonSerializable; an empty or other input raises IOException.
     */
    private @NotNull String extractClassNameFromJsonSerializedObject(Object jsonSerializedObject) throws JSONException, IOException {
        if (jsonSerializedObject instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray)jsonSerializedObject;
            if (jsonArray.length() > 0) {
                return (String)jsonArray.get(0);
            }
        } else if (jsonSerializedObject instanceof ArrayList) {
            final ArrayList<Object>arrayList = (ArrayList<Object>)jsonSerializedObject;
            if (arrayList.size() > 0) {
                return (String)arrayList.get(0);
            }
        }
        throw new IOException("Unable to restore a JsonSerializable: " + jsonSerializedObject.toString());
    }

    /**
     * Index 1 holds the payload; an in-memory List or HashMap payload is turned back into a
     * JSONArray or JSONObject, so fromJsonObject receives the same types it would get after
     * parsing.
     */
    private Object extractJsonObjectFromJsonSerializedObject(Object jsonSerializedObject) throws JSONException, IOException {
        if (jsonSerializedObject instanceof JSONArray) {
            final JSONArray jsonArray = (JSONArray)jsonSerializedObject;
            if (jsonArray.length() > 1) {
                return jsonArray.get(1);
            }
        } else if (jsonSerializedObject instanceof ArrayList) {
            final ArrayList arrayList = (ArrayList)jsonSerializedObject;
            if (arrayList.size() > 1) {
                Object json = arrayList.get(1);
                if (json instanceof ArrayList) {
                    return CoreUtil.listToJsonArray((List)json);
                } else if (json instanceof HashMap) {
                    return CoreUtil.mapToJsonObject((Map)json);
                } else {
                    return arrayList.get(1);
                }
            }
        }
        throw new IOException("Unable to restore a JsonSerializable: " + jsonSerializedObject.toString());
    }

    
    /**
     * Members with a JSON null value are skipped and left out of the result, and each remaining
     * external key is decoded to its internal name.
     */
    private @NotNull HashMap<String, Serializable> createInternalHashMap(@NotNull JSONObject source) throws IOException {
        final HashMap<String, Serializable> result = new HashMap<String, Serializable>();
        final String[] names = JSONObject.getNames(source);
        // getNames returns null for an object with no members, which gives an empty map here.
        if (names == null) {
            return result;
        }
        for (String key : names) {
            final FileSetting setting;
            try {
                if (source.isNull(key)) {
                    continue;
                }
                setting = FileSetting.fromExternalObject(key, source.get(key));
            } catch (JSONException e) {
                IOException ie = new IOException("Unable to restore a settings map: " + e.getMessage());
                e.initCause(e);
                throw ie;
            }
            result.put(setting.getInternalName(), setting.getInternalValue());
        }
        return result;
    }



    private @NotNull Serializable[] createInternalArray(@NotNull JSONArray source) throws JSONException, IOException {
        final int length = source.length();
        final Serializable result[] = createShapedArray(source);
        for (int i = 0; i < length; i++) {
            final FileSetting setting;
            try {
                setting = FileSetting.fromExternalObject("" + i, source.get(i));
            } catch (JSONException e) {
                IOException ie = new IOException("Unable to restore a settings array: " + e.getMessage());
                e.initCause(e);
                throw ie;
            }
            result[i] = setting.getInternalValue();
        }
        return result;
    }
    
    /**
     * Wrapped JsonSerializable elements are decoded under the wrapper's external key, so that
     * key's flag, not the element's index, drives decoding; other elements use their index as the
     * key.
     */
    private @NotNull ArrayList<Serializable> createInternalArrayList(@NotNull JSONArray source)
        throws JSONException, IOException
    {
        final ArrayList<Serializable> result = new ArrayList<Serializable>(source.length());
        for (int i = 0; i < source.length(); i++) {
            final FileSetting setting;
            try {
                final Object v = source.get(i);
                if (isWrappedJsonSerializable(v)) {
                    setting = FileSetting.fromExternalObject(WRAPPED_JSON_SERIALIZABLE_EXTERNAL_KEY, unwrapJsonSerializable(v));
                } else {
                    setting = FileSetting.fromExternalObject("" + i, v);
                }
            } catch (JSONException e) {
                IOException ie = new IOException("Unable to restore a settings array: " + e.getMessage());
                ie.initCause(e);
                throw ie;
            }
            // add(i, …) appends, because i equals the list's current size on every pass.
            result.add(i, setting.getInternalValue());
        }
        return result;
    }
    
    /**
     * Key used in memory to wrap a JsonSerializable list element, next to the external key that a
     * wrapped element is looked up by on read.
     */
    private static final String WRAPPED_JSON_SERIALIZABLE_INTERNAL_KEY = "jsonobj";
    private static final String WRAPPED_JSON_SERIALIZABLE_EXTERNAL_KEY = "jsonobj/CLS";
    static boolean isWrappedJsonSerializable(Object v) {
        return v instanceof JSONObject && ((JSONObject)v).has(WRAPPED_JSON_SERIALIZABLE_EXTERNAL_KEY);
    }
    /**
     * Builds {"jsonobj": v} for createExternalList.
     */
    static @NotNull JSONObject wrapJsonSerializable(Object v) throws JSONException {
        return new JSONObject().put(WRAPPED_JSON_SERIALIZABLE_INTERNAL_KEY, v);
    }
    /**
     * Returns the JSONArray stored under the external wrapper key, throwing JSONException when
     * that key is missing or holds no array.
     */
    static @NotNull JSONArray unwrapJsonSerializable(Object v) throws JSONException {
        return ((JSONObject)v).getJSONArray(WRAPPED_JSON_SERIALIZABLE_EXTERNAL_KEY);
    }
    
    /**
     * For a runtime class, as generateExternal passes, this holds only for the eight wrapper types
     * and String, because isAssignableFrom also accepts supertypes, which cannot be an object's
     * runtime class here.
     */
    static boolean isStandardProperty(@NotNull Class<? extends Serializable> clazz) {
        return clazz.isPrimitive() ||
            clazz.isAssignableFrom(Byte.class) ||
            clazz.isAssignableFrom(Short.class) ||
            clazz.isAssignableFrom(Integer.class) ||
            clazz.isAssignableFrom(Long.class) ||
            clazz.isAssignableFrom(Float.class) ||
            clazz.isAssignableFrom(Double.class) ||
            clazz.isAssignableFrom(Character.class) ||
            clazz.isAssignableFrom(String.class) ||
            clazz.isAssignableFrom(Boolean.class);
    }
    
    
    @Override
    public String toString() {
        return super.toString();
    }
    
    /**
     * Produces the one-member form that fromExternalJson accepts, e.g. {"max-size": 10}.
     */
    public @NotNull JSONObject asJsonObject() throws JSONException, IOException {
        JSONObject r = new JSONObject();
        r.put(getExternalName(), getExternalValue());
        return r;
    }
}
