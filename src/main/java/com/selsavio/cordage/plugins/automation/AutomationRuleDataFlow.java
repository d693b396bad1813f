/*
 * Maps each node ID to that node's outputs from a rule run, and getActionObjects looks up the
 * output whose data flow and data-flow type both match a reference. It returns null when the node
 * has no stored outputs or none of them match.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutomationRuleDataFlow extends HashMap<String, List<ActionOutput>> {

	@Nullable
	public List<ActionObject> getActionObjects(@NotNull NodeDataFlowReference reference) {
		List<ActionOutput> actionOutputs = this.get(reference.getNodeId());
		if (actionOutputs == null) {
			return null;
		}

		// Look for the one with the matching reference of data flow
		for (ActionOutput actionOutput : actionOutputs) {
			NodeDataFlowReference actionOutputReference = actionOutput.getReference();
			// Both fields are compared with ==, and the first matching output wins.
			if (actionOutputReference.getDataFlow() == reference.getDataFlow() &&
					actionOutputReference.getDataFlowType() == reference.getDataFlowType()) {
				return actionOutput.getObjects();
			}
		}

		return null;
	}
}
