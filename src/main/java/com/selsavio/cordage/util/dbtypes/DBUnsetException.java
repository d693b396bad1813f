package com.selsavio.cordage.util.dbtypes;

/**
 * An exception indicating the value has not been set.
 */
public class DBUnsetException extends Exception {
	/**
	 * Checked, so every caller reading a possibly unset value must handle it.
	 */
	private static final long serialVersionUID = 1L;

}
