/*
 * Describes a table column by name and optional type, which converts to and from a JSON object
 * with "name" and "type" keys.
 */
package com.selsavio.cordage.tablestorage;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class TableColumn {
	public String name;																// column name
	@Nullable public String type;													// type of field

	public TableColumn(@NotNull JSONObject source) throws JSONException {
		name = source.getString("name");
		// optString gives an empty string when "type" is absent, so a column read from JSON has a
		// non-null type.
		type = source.optString("type");
	}

	public TableColumn(@NotNull String name) {
		this(name, null);
	}

	public TableColumn(String aName, @Nullable String aType) {
		name = aName;
		type = aType;
	}

	@NotNull
	public JSONObject asJsonObject() throws JSONException {
		JSONObject r = new JSONObject();
		r.put("name", name);
		// org.json drops a key put with a null value, so a null type is left out of the output.
		r.put("type", type);
		return r;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof TableColumn))
			return false;

		// Only names are compared, so two columns that differ only in type are equal.
		return Objects.equal(name, ((TableColumn)other).name);
	}
}
