/*
 * Serializable inspector state with no data fields, whose tree-state accessor always returns null.
 */
package com.selsavio.cordage.config;

import java.io.Serializable;

public class CoreInspectorState implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public ElementIndependentTreeViewStateInterface getTreeState() {
		return null;
	}
	
}
