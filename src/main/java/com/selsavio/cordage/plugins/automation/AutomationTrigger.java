/*
 * Lists the events a rule can be triggered by. Each has a bitmask that is a power of two (0 for
 * NONE), display text, and the id used as the trigger node type in rule JSON.
 */
package com.selsavio.cordage.plugins.automation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum AutomationTrigger {

	NONE(0, "Never", "never"),
	ON_ORDER_IMPORT(2, "On New Orders", "imported-orders"),
	BEFORE_SHIPPING(4, "Before Shipping", "before-shipping"),
	AFTER_SHIPPING(8, "After Shipping", "after-shipping");

	public final int bitmask;
	public final String description;
	public final String id;

	AutomationTrigger(int bitmask, @NotNull String desc, @NotNull String id) {
		this.bitmask = bitmask;
		this.description = desc;
		this.id = id;
	}

	/**
	 * Does a linear search over all values; an unknown id returns null instead of throwing.
	 */
	@Nullable public static AutomationTrigger getById(@NotNull String id) {
		for (AutomationTrigger trigger : AutomationTrigger.values()) {
			if (trigger.id.equals(id)) {
				return trigger;
			}
		}

		return null;
	}
}
