/*
 * Choices for default reference content, each carrying a display label that toString returns.
 */
package com.selsavio.cordage.config;

import org.jetbrains.annotations.Nullable;

public enum ReferenceDefaultContent {

	NONE("None"),
	ORDER_NUMBER("Order Number"),
	PO_NUMBER("PO Number"),
	PRIMARY_ID("Primary ID"),
	CUSTOMER_NUMBER("Customer Number"),
	MESSAGE("Message"),
	CUSTOM_1("Custom Field 1"),
	CUSTOM_2("Custom Field 2"),
	GIFT("Gift"),
	PARTNO("Part Number"),
	DESCRIPTION("Description"),
	QUANTITY("Quantity"),
	CUSTOM_TERMS_AND_CONDITIONS("Custom Terms And Conditions");
	
	private final String name;
	
	private ReferenceDefaultContent(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
	
	@Nullable
	public static ReferenceDefaultContent getByName(String name) {
		for (ReferenceDefaultContent each : ReferenceDefaultContent.values()) {
			if (each.name.equals(name))
				return each;
		}
		return null;
	}
	
}
