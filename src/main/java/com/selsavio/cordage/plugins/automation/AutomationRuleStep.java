/*
 * Sets out what each rule step provides: it loads from its graph node JSON, turns input objects
 * into outputs, and exposes its node for IDs, inputs and serialization.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.plugins.scripting.model.AutomationRuleNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface AutomationRuleStep {

	@NotNull
	List<ActionOutput> performOnObjects(@NotNull List<ActionObject> objects);
	void load(@NotNull JSONObject node) throws Exception;
	@NotNull
	AutomationRuleNode getAutomationRuleNode();

	/**
	 * Defaults to null; AutomationRule reads the tag only from its first step, the trigger.
	 */
	@Nullable default String getTag() { return null; }
}
