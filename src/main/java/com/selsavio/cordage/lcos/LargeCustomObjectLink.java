package com.selsavio.cordage.lcos;

/*
 *	Describes a custom object field whose values are stored in linked
 *	files instead of inline in the database.
 */
public class LargeCustomObjectLink {
	public String fieldName;
	public String baseFolder;
	public String objectTypeName;
	public String extension;
	/**
	 * True when the linked file holds base64 text.
	 */
	public boolean isBase64;

	/**
	 * Leaves every string field null and isBase64 false.
	 */
	public LargeCustomObjectLink() {
	}

	public LargeCustomObjectLink(String fieldName, String baseFolder, String objectTypeName, String extension, boolean isBase64) {
		this.fieldName = fieldName;
		this.baseFolder = baseFolder;
		this.objectTypeName = objectTypeName;
		this.extension = extension;
		this.isBase64 = isBase64;
	}

	@Override
	public String
	toString() {
		return String.format("LargeCustomObjectLink(fieldName: %s, baseFolder: %s, objectTypeName: %s, extension: %s, isBase64: %b)", fieldName, baseFolder, objectTypeName, extension, isBase64);
	}
}
