/*
 * Keeps child wrapper rows alive between getChildren calls, so repeated calls hand back the same
 * wrapper objects, with new ones made only at the end.
 */
package com.selsavio.cordage.util.inspector;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps wrapper instances around so they are reused between calls.
 */
public class StableWrapperArray {

	private ArrayList<InspectorRowProviderWrapper> wrappers = new ArrayList<>();

	/**
	 * Drops from the end or appends fresh empty wrappers; going from 5 to 3 removes the last two.
	 */
	public void setSize(int size) {
		int oldSize = wrappers.size();

		for (int i = 0; i < oldSize - size; i++) {
			wrappers.remove(wrappers.size() - 1);
		}

		while (wrappers.size() < size) {
			wrappers.add(new InspectorRowProviderWrapper());
		}
	}

	public int size() {
		return wrappers.size();
	}

	public InspectorRowProviderWrapper get(int index) {
		return wrappers.get(index);
	}

	@NotNull
	public InspectorRowProviderWrapper[] toArray() {
		return wrappers.toArray(new InspectorRowProviderWrapper[wrappers.size()]);
	}

}
