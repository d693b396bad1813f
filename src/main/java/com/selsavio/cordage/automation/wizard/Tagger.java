/*
 * Plain holder of one nullable tag: setTag replaces it and getTag returns it, null until it is
 * first set.
 */
package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.Nullable;

public class Tagger implements Tag {
	@Nullable
	private String tag;

	@Override
	public void setTag( @Nullable String tag )
	{
		this.tag = tag;
	}

	@Override
	@Nullable
	public String getTag()
	{
		return tag;
	}
}
