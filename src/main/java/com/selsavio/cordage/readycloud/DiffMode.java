package com.selsavio.cordage.readycloud;

/**
 * Selects what a diff write adds or leaves out. A full write always uses NORMAL.
 */
public enum DiffMode {
    NORMAL,
    // include URL
    INCLUDE_URL,
    // skip children (items)
    EXCLUDE_CHILDREN
}
