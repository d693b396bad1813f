/*
 * Provides a display string that defaults to toString, plus a static helper that calls the
 * override for RSObject values.
 */
package com.selsavio.cordage.base;

public class RSObject {
    public static String toDisplayString( Object value ) {
        return value instanceof RSObject ? ((RSObject) value).toDisplayString() : value.toString();
    }
    public String toDisplayString( ) {
        return this.toString();
    }
}
