/*
 * Contract for serializable objects that also convert to and from a JSON form.
 */
package com.selsavio.cordage.util;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

public interface JsonSerializable extends Serializable {
    @NotNull
    Object toJsonObject() throws JSONException;

    @NotNull
    Object fromJsonObject(Object source) throws JSONException;
}
