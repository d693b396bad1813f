package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.NotNull;

/**
 * A step pairs a label with a value, and neither may be null.
 */
public interface Step {
	/**
	 * The name of the step, such as Package Length, Package Height, Declared Value, etc.
	 *
	 * @return Human Readable String of type
	 */
	@NotNull
	String getDisplayName();

	/**
	 * The value the step is associated with.
	 *
	 * @return the value of the step
	 */
	@NotNull
	String getValue();
}
