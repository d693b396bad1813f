/*
 * Enumerates two write modes, FULL and DIFF, with no fields of their own.
 */
package com.selsavio.cordage.readycloud;

public enum WriteMode {
    FULL,
    DIFF
}
