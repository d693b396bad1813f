/*
 * Holds a named export mapping from field display names to output column titles, plus the CSV line
 * ending, delimiter, row format, weight units and ODBC settings, and serializes all of it to and
 * from JSON. Constructors funnel through setExportMapData, which fills the insertion-ordered data
 * map pair by pair from parallel key and value arrays. toJSONString writes those keys and values
 * as two parallel arrays, and fromJSONString reads them back with defaults for absent enum
 * settings, which lets copy clone a map by a JSON round trip. A built-in standard map is loaded
 * once from a JSON resource bundled with the class and then cached.
 */
package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.data.virtualfields.VirtualField;
import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.dbtypes.DBWeight;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExportOrderMap extends RSMap {

	public static final String ODBCMAPDIR = "ODBC";

	public static final String CSVMAPDIR = "CSV";

	public static final String STANDARD_MAP_NAME = "Standard";

	@NotNull
	public static String STANDARD_RSMAP = STANDARD_MAP_NAME + ".rsmap";
	@SuppressWarnings("hiding")
	private static Logger log = Logger.getLogger(ExportOrderMap.class);
	@NotNull
	public LinkedHashMap<OdbcSettings, String> odbcSetting = new LinkedHashMap<OdbcSettings, String>();
	/**
	 * Insertion order matters: the keys give the order of the source fields and the values give
	 * the matching header titles, and exporters read both column by column.
	 */
	@NotNull
	public LinkedHashMap<String, String> data = new LinkedHashMap<String, String>(); // <field name, column title>

	/**
	 * The key string of each constant is the JSON property name that toJSONString writes and
	 * fromJSONString reads.
	 */
	public enum Key {
		READYSHIPPER_COLUMNS("columnHeader"),
		COLUMN_NAMES("rightList"),
		LINE_ENDING("lineEnding"),
		CSV_DELIMITER("delimiter"),
		ODBC_SETTINGS("ODBC"),
		ODBC_SETTINGS_COLUMNS("columns"),
		ODBC_SETTINGS_VALUES("values"),
		FORMAT("format"),
		WEIGHT_UNITS("weight_units");

		public String key;

		Key(String value) {
			key = value;
		}
	}

	/**
	 * These are serialized under the ODBC object by constant name, not by the value string, and
	 * are parsed back with valueOf.
	 */
	public enum OdbcSettings {
		IS_ODBC("isODBC"),
		DATABASE_NAME("databaseName"),
		USERNAME("username"),
		PASSWORD("password"),
		TABLE_NAME("tableName");

		String value;

		OdbcSettings(String val) {
			value = val;
		}
	}

	public static enum LineEnding {
		UNIX("\n"),
		CARRIAGE_RETURN("\r"),
		WINDOWS("\r\n");

		public String ending;

		LineEnding(String ending) {
			this.ending = ending;
		}
	}

	public static enum CSVDelimiter {
		COMMA(","),
		TAB("\t");

		public String delimiter;

		CSVDelimiter(String delimiter) {
			this.delimiter = delimiter;
		}
	}

	public static enum CSVFormat {
		STANDARD("standard"),
		EACH_LINE_ITEM("eachLineItem");

		public String name;

		CSVFormat(String name) {
			this.name = name;
		}
	}

	// STATIC - NON SQL MAP FUNCTIONS *********************************************************************************************

	@Nullable
	public static ExportOrderMap getStandardMap() {
		// The first call loads and caches the map, and later calls return the same instance, so a
		// change to it is seen by every caller.
		if (standardMap == null) {
			standardMap = loadStandardMap();
		}
		return standardMap;
	}

	@Nullable
	private static ExportOrderMap loadStandardMap() {
		// Reads the STANDARD_RSMAP resource through CoreUtil, relative to this class, and parses
		// it the same way as a saved map.
		ExportOrderMap m = fromJSONString(STANDARD_MAP_NAME, CoreUtil.readStringFromJar(ExportOrderMap.class, STANDARD_RSMAP));
		m.isBuiltin = true;
		return m;
	}

	@Nullable
	private static ExportOrderMap standardMap = null;

	// END STATIC ************************************************************************************************************

	// NON-STATIC METHODS
	// ***************************************************************************************************************

	public void put(String columnName, String value) {
		data.put(columnName, value);
	}

	public String get(String columnName) {
		return data.get(columnName);
	}

	private LineEnding lineEnding = LineEnding.UNIX;
	private CSVDelimiter delimiter = CSVDelimiter.COMMA;

	@NotNull
	private CSVFormat format = CSVFormat.STANDARD;

	@NotNull
	private DBWeight.Unit weightUnits;

	public ExportOrderMap(String name) {
		this(name, new String[0], new String[0]);
	}

	/**
	 * Creates a map with UNIX line endings
	 * 
	 * @param name
	 * @param keys
	 * @param values
	 */
	public ExportOrderMap(String name, @NotNull String[] keys, String[] values) {
		this(name, keys, values, LineEnding.UNIX);
	}

	/**
	 * Creates a map with the given line ending and delimiter
	 * 
	 * @param name
	 * @param keys
	 * @param values
	 * @param lineEnding
	 * @param delimiter
	 */
	public ExportOrderMap(String name, @NotNull String[] keys, String[] values, LineEnding lineEnding, CSVDelimiter delimiter) {
		// The delimiter is set first because setExportMapData re-applies the current field value,
		// so the given delimiter is kept.
		setDelimiter(delimiter);
		setExportMapData(name, keys, values, lineEnding);
	}

	/**
	 * Creates a map with the given line ending
	 * 
	 * @param name
	 * @param keys
	 * @param values
	 * @param lineEnding
	 */
	public ExportOrderMap(String name, @NotNull String[] keys, String[] values, LineEnding lineEnding) {
		setExportMapData(name, keys, values, lineEnding);
	}

	/**
	 * called by fromJSONString when deserializing csv maps
	 * 
	 * @param name
	 * @param keys
	 * @param values
	 * @param lineEnding
	 * @param delimiter
	 * @param format
	 * @param weightUnits
	 */
	public ExportOrderMap(String name, @NotNull String[] keys, String[] values, LineEnding lineEnding, CSVDelimiter delimiter, CSVFormat format, DBWeight.Unit weightUnits) {
		// Format and weight units are applied after setExportMapData, so they replace its default
		// format and the weight units from Preferences.
		setDelimiter(delimiter);
		setExportMapData(name, keys, values, lineEnding);
		setFormat(format);
		setWeightUnits(weightUnits);
	}

	/**
	 * called by constructors above to set the values for the map
	 * 
	 * @param name
	 * @param keys
	 * @param values
	 * @param lineEnding
	 */
	private void setExportMapData(String name, @NotNull String[] keys, String[] values, LineEnding lineEnding) {
		setName(name);				
		setLineEnding(lineEnding);
		setDelimiter(delimiter);
		setFormat(format);					
		// Every constructor starts from the weight units in Preferences, and only the
		// seven-argument constructor replaces them.
		setWeightUnits(Preferences.getInstance().getWeightUnits());
		// values must be at least as long as keys. A repeated key replaces the earlier title but
		// keeps its original position.
		for (int i = 0; i < keys.length; i++) {
			put(keys[i], values[i]);
		}
	}

	/**
	 * set ODBC Settings dictionary map
	 * 
	 * @param keys
	 * @param values
	 */
	public void setODBCSettings(@Nullable String[] keys, String[] values) {		
		// Replaces any previous settings and first records IS_ODBC as "false", so a map read as
		// not ODBC unless the keys include IS_ODBC.
		odbcSetting = new LinkedHashMap<>();
		odbcSetting.put(OdbcSettings.IS_ODBC, Boolean.toString(false));
		if (keys == null || keys.length == 0) {
			return;
		}
		// Each key must be an OdbcSettings constant name such as "TABLE_NAME". Any other string
		// makes valueOf throw IllegalArgumentException.
		for (int i = 0; i < keys.length; i++)
			odbcSetting.put(OdbcSettings.valueOf(keys[i]), values[i]);
	}

	/**
	 * Set up odbc key/value pairs for use by serialization methods
	 */
	@NotNull
	public JSONObject writeODBCSettings() throws JSONException {
		JSONObject odbc = new JSONObject();		
		// toString on these enum constants yields their names, which matches the valueOf lookup in
		// setODBCSettings when the map is reloaded.
		List<String> columns = odbcSetting.keySet().stream().map(s -> s.toString()).collect(Collectors.toList());
		odbc.put(Key.ODBC_SETTINGS_COLUMNS.key, new JSONArray(columns));
		odbc.put(Key.ODBC_SETTINGS_VALUES.key, new JSONArray(odbcSetting.values()));		
		return odbc;
	}

	public String toJSONString() throws JSONException {
		JSONObject out = new JSONObject();
		// Keys and values go into two parallel arrays in the same LinkedHashMap order, so index i
		// of each array forms one pair.
		out.put(Key.READYSHIPPER_COLUMNS.key, new JSONArray(data.keySet()));
		out.put(Key.COLUMN_NAMES.key, new JSONArray(data.values()));
		out.put(Key.LINE_ENDING.key, lineEnding.name());
		out.put(Key.CSV_DELIMITER.key, (delimiter.name()));
		out.put(Key.ODBC_SETTINGS.key, writeODBCSettings());
		out.put(Key.FORMAT.key, format.name());
		out.put(Key.WEIGHT_UNITS.key, weightUnits.getAbbreviation());
		return out.toString(2);
	}

	@Override
	public String getSerialized() throws JSONException {
		return toJSONString();
	}

	@Nullable
	public static ExportOrderMap create(String name, byte[] data) throws UnsupportedEncodingException {
		return fromJSONString(name, new String(data, "UTF-8"));
	}

	@Nullable
	public static ExportOrderMap fromJSONString(String name, String source) {
		try {

			JSONObject root = new JSONObject(source);
			// A missing property falls back to the default constant name. A present but unknown
			// name makes valueOf throw, and the catch turns that into a null result.
			LineEnding lineEnding = LineEnding.valueOf(root.optString(Key.LINE_ENDING.key, LineEnding.UNIX.name()));
			CSVDelimiter csvDelimiter = CSVDelimiter.valueOf(root.optString(Key.CSV_DELIMITER.key, CSVDelimiter.COMMA.name()));
			CSVFormat csvFormat = CSVFormat.valueOf(root.optString(Key.FORMAT.key, CSVFormat.STANDARD.name()));
			DBWeight.Unit weightUnits = DBWeight.Unit.guess(root.optString(Key.WEIGHT_UNITS.key), Preferences.getInstance().getWeightUnits());

			// instantiate map
			ExportOrderMap map = new ExportOrderMap(name, deserializeStringArray(root, Key.READYSHIPPER_COLUMNS.key), deserializeStringArray(root, Key.COLUMN_NAMES.key), lineEnding, csvDelimiter, csvFormat, weightUnits);
			// The ODBC object is optional. Without it, the map keeps its initial empty settings
			// map, so isODBC returns false.
			if (!root.isNull(Key.ODBC_SETTINGS.key)) {
				map.setODBCSettings(deserializeStringArray(root.getJSONObject(Key.ODBC_SETTINGS.key), Key.ODBC_SETTINGS_COLUMNS.key), deserializeStringArray(root.getJSONObject(Key.ODBC_SETTINGS.key), Key.ODBC_SETTINGS_VALUES.key));
			}

			return map;

		} catch (Exception e) {
			// Any failure, including malformed JSON or a values array shorter than the keys array,
			// is logged and yields null rather than a partial map.
			log.error(e, e); // root format is invalid
			return null;
		}
	}

	@NotNull
	private static String[] deserializeStringArray(@NotNull JSONObject root, String key) throws JSONException {
		JSONArray jsonArray = root.optJSONArray(key);
		if (jsonArray == null) {
			return new String[0];
		}
		String[] r = new String[jsonArray.length()];
		// Entries that are not strings, such as JSON null or numbers, become null elements, so
		// callers may receive null titles or values.
		for (int step = 0; step < jsonArray.length(); step++) {
			Object v = jsonArray.opt(step);
			if (v instanceof String)
				r[step] = (String) v;
			else
				r[step] = null;
		}
		return r;
	}

	public boolean isODBC() {
		// Any case of "true" counts: "TRUE" makes this return true, while a missing entry makes it
		// return false.
		return odbcSetting.containsKey(OdbcSettings.IS_ODBC) && (odbcSetting.get(OdbcSettings.IS_ODBC).equalsIgnoreCase(Boolean.toString(true)));
	}

	@NotNull
	public Collection<String> getSourceColumns() {
		// Returns the live key view, so removing an element from it also removes that entry from
		// the map.
		return data.keySet();
	}

	@NotNull
	public List<String> getMappedColumnNames() {
		// Unlike getSourceColumns, this returns a copy that callers may change freely, and its
		// order matches getSourceColumns.
		return new ArrayList<>(data.values());
	}

	/**
	 * Propagate a list of supported fields.
	 */
	@NotNull
	public static String[] getAllAvailableFields() {
		ArrayList<String> fields = new ArrayList<String>();
		for (VirtualField field : VirtualField.allFields) {
			fields.add(field.getDisplayName());
		}
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Propagate a list of all supported fields not already added to the data map.
	 */
	@NotNull
	public String[] getUnmappedFields() {
		// removeAll drops every equal entry. With available fields [A, B, C] and mapped keys {B},
		// the result is [A, C].
		ArrayList<String> unmapped = new ArrayList<>(Arrays.asList(getAllAvailableFields()));
		unmapped.removeAll(data.keySet());
		return unmapped.toArray(new String[0]);
	}

	public LineEnding getLineEnding() {
		return lineEnding;
	}

	public void setLineEnding(LineEnding lineEnding) {
		this.lineEnding = lineEnding;
	}

	public CSVDelimiter getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(CSVDelimiter delimiter) {
		this.delimiter = delimiter;
	}

	@NotNull
	public CSVFormat getFormat() {
		return format;
	}

	public void setFormat(@NotNull CSVFormat format) {
		this.format = format;
	}

	@NotNull
	public DBWeight.Unit getWeightUnits() {
		return weightUnits;
	}

	public void setWeightUnits(@NotNull DBWeight.Unit weightUnits) {
		this.weightUnits = weightUnits;
	}

	@Nullable
	public ExportOrderMap copy() {
		try {
			// Copying through serialization gives the copy its own data and settings maps. Any
			// failure during serialization or parsing returns null.
			ExportOrderMap aCopy = create(getName(), getSerialized().getBytes("UTF-8"));
			aCopy.originalMap = this;
			return aCopy;
		} catch (Exception e) {
			return null;
		}
	}



}
