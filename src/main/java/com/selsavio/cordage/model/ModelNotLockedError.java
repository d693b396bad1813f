package com.selsavio.cordage.model;

/**
 * An error thrown when a model is changed without holding its lock
 */
public class ModelNotLockedError extends Error {
	/**
	 * Unchecked Error subclass, so catch (Exception) blocks do not catch it.
	 */
	private static final long serialVersionUID = 1L;
}
