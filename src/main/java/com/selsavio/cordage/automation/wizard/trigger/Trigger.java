/*
 * Base for wizard trigger commands. Each subclass's execute hands the rule builder a trigger kind
 * plus this object's tag, and the tag itself is kept in a Tagger held by each instance.
 */
package com.selsavio.cordage.automation.wizard.trigger;

import com.selsavio.cordage.automation.wizard.Command;
import com.selsavio.cordage.automation.wizard.Tag;
import com.selsavio.cordage.automation.wizard.Tagger;

import org.jetbrains.annotations.Nullable;

/**
 * Wizard rule trigger commands should extend this class.
 *
 */
public abstract class Trigger implements Command, Tag {
    private Tagger tagger = new Tagger();

    @Override
    @Nullable
    public String getTag() {
        return tagger.getTag();
    }

    @Override
    public void setTag(@Nullable String tag) {
        tagger.setTag(tag);
    }
}
