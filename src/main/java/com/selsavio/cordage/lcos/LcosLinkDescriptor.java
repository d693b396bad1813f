/*
 * Describes where a custom object field's value is stored: a file path and whether the content is
 * base64. It converts to and from the JSON string kept in the database. A descriptor counts as set
 * only when both values are present. An empty stored string yields an unset descriptor, and an
 * unset descriptor serializes back to an empty string.
 */
package com.selsavio.cordage.lcos;

import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class LcosLinkDescriptor {

	/**
	 * JSON key names used both when writing and when parsing; changing either breaks reading
	 * previously stored strings.
	 */
	public static final String LCOS_DESCRIPTOR_FILEPATH = "filepath";
	public static final String LCOS_DESCRIPTOR_BASE64	= "is-base64";

	public final String		fieldName;
	@Nullable
	public String 			filepath = null;
	@Nullable
	public Boolean 			isBase64 = null;

	public LcosLinkDescriptor(String fieldName, String filepath, boolean base64) {
		this(fieldName);
		this.filepath = filepath;
		this.isBase64 = base64;
	}

	public LcosLinkDescriptor(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}

	@NotNull
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(LCOS_DESCRIPTOR_FILEPATH, filepath);
		json.put(LCOS_DESCRIPTOR_BASE64, isBase64);
		return json;
	}

	// Serializes the descriptor as a JSON string, or an empty string when not set.
	@NotNull
	public DBString toJsonDBString() {
		try {
			return isSet() ? DBString.of(toJsonObject().toString()) : DBString.of();
		} catch (JSONException e) {
			// Should never get here since we always set our fields in the json
			throw new AssertionError(e);
		}
	}

	/**
	 * Both values must be non-null; the single-argument constructor leaves both null, so its
	 * result is unset.
	 */
	public boolean isSet() {
		return filepath != null && isBase64 != null;
	}

	@NotNull
	public static LcosLinkDescriptor createFrom(String fieldName, @NotNull DBString lcosLinkDescriptor) {
		// An empty string means no link, giving an unset descriptor for the field.
		if (lcosLinkDescriptor.isEmpty())
			return new LcosLinkDescriptor(fieldName);

		final JSONObject json;
		try {
			json = new JSONObject(lcosLinkDescriptor.toString());
		} catch (JSONException e) {
			// Malformed JSON surfaces as an unchecked exception.
			throw new RuntimeException(e);
		}

		// Missing keys fall back to org.json's opt defaults rather than null, so any parsed,
		// non-empty descriptor is set.
		final String filename = json.optString(LCOS_DESCRIPTOR_FILEPATH);
		final Boolean isBase64 = json.optBoolean(LCOS_DESCRIPTOR_BASE64);
		return new LcosLinkDescriptor(fieldName, filename, isBase64);
	}

	/**
	 * fieldName is not compared, so descriptors for different fields with the same path and flag
	 * are equal; hashCode matches this.
	 */
	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LcosLinkDescriptor that = (LcosLinkDescriptor) o;

		if (filepath != null ? !filepath.equals(that.filepath) : that.filepath != null) return false;
		if (isBase64 != null ? !isBase64.equals(that.isBase64) : that.isBase64 != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = filepath != null ? filepath.hashCode() : 0;
		result = 31 * result + (isBase64 != null ? isBase64.hashCode() : 0);
		return result;
	}

	@Override
	@Nullable
	public String toString() {
		return "LcosLinkDescriptor: " + fieldName + " " + toJsonDBString().toString();
	}
}
