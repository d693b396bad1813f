package com.selsavio.cordage.model;

/**
 * Indicates these objects can be conceptually differentiated even if the underlying data is the same.
 * This is by far not as important for data as it is for the accompanying visual depiction, and is not
 * meant as a means of comparison for the underlying data.
 */
public interface VisualEquivalence {
	/**
	 * Takes any implementation, so implementations must handle arguments of other types.
	 */
	public boolean visualEquals(VisualEquivalence other);
}
