/*
 * Stores and reads named custom string values; CustomPropertyAccessor casts its targets to this.
 */
package com.selsavio.cordage.orders;

import org.jetbrains.annotations.Nullable;

public interface CustomAccessor {

	public void setCustom(final String name, final String data);

	@Nullable
	public String getCustom(final String name);

}
