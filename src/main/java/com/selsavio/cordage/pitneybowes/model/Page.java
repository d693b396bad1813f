/*
 * Holds the contents of one page of a Document; may be null.
 */
package com.selsavio.cordage.pitneybowes.model;

import org.jetbrains.annotations.Nullable;

public class Page {

    @Nullable public String contents;

}
