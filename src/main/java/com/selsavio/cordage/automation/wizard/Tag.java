/*
 * Get and set contract for a string tag, which may be null.
 */
package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.Nullable;

public interface Tag {
	@Nullable
	String getTag();

	void setTag( @Nullable String tag );
}
