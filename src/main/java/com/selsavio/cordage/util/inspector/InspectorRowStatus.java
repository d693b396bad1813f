/*
 * Row value severity; a wrapper reports ERRONEOUS when its rows disagree.
 */
package com.selsavio.cordage.util.inspector;

public enum InspectorRowStatus {
	NORMAL,
	WARNING,
	ERRONEOUS;
}
