/*
 * Checked exception with no message, raised when a null root node is supplied.
 */
package com.selsavio.cordage.xml;

public class MissingRootException extends Exception {

    public MissingRootException() {
    	super();
    }
}
