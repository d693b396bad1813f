/*
 * A checked exception that carries only a message string.
 */
package com.selsavio.cordage.orders;

public class ParseError extends Exception {
    public ParseError(String e) { super(e); }
}
