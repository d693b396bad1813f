/*
 * Pairs a node data-flow reference with the action objects carried along it.
 * getSingleOrdersFlowOutput builds the common one-element result: an orders-typed reference for
 * the given node over the given objects.
 */
package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.plugins.scripting.model.NodeDataFlowReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents the output of an Action by returning a reference and the new
 * action objects.
 *
 */
public class ActionOutput {

	@NotNull
	private NodeDataFlowReference reference;
	@NotNull
	private List<ActionObject> objects; // output objects for the reference

	/**
	 * Stores the list as given, without copying, so later changes the caller makes to it show
	 * through getObjects.
	 */
	public ActionOutput(@NotNull NodeDataFlowReference reference, @NotNull List<ActionObject> objects) {
		this.reference = reference;
		this.objects = objects;
	}

	@NotNull
	public NodeDataFlowReference getReference() {
		return reference;
	}

	@NotNull
	public List<ActionObject> getObjects() {
		return objects;
	}

	// MARK: - Util
	@NotNull
	public static List<ActionOutput> getSingleOrdersFlowOutput(@NotNull List<ActionObject> objects, @NotNull String nodeId) {
		List<ActionOutput> output = new ArrayList<>();

		// Uses ORDERS for both the flow type and the flow, tied to the node id passed in.
		NodeDataFlowReference ref = new NodeDataFlowReference(nodeId, NodeDataFlowReference.NodeDataFlowType.ORDERS, NodeDataFlowReference.NodeDataFlow.ORDERS);
		output.add(new ActionOutput(ref, objects));
		return output;
	}
}
