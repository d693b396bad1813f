/*
 * Supplies the tag for its subclass steps by delegating to a Tagger each instance owns, leaving
 * name and value abstract.
 */
package com.selsavio.cordage.automation.wizard;

import org.jetbrains.annotations.Nullable;

public abstract class BaseStep implements Step, Tag {
	private Tagger tagger = new Tagger();

	@Override
	@Nullable
	public String getTag()
	{
		return tagger.getTag();
	}

	@Override
	public void setTag( @Nullable String tag )
	{
		tagger.setTag( tag );
	}
}
