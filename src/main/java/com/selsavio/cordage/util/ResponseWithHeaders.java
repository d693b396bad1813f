/*
 * Holds an HTTP response body as raw bytes together with its Apache HttpClient headers, and
 * exposes the body as bytes or as text, plus header lookup by name.
 */
package com.selsavio.cordage.util;

import java.util.Arrays;

import org.apache.http.Header;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResponseWithHeaders {
    @NotNull
    private final byte[] entity;

    @NotNull
    private final Header[] headers;

    public ResponseWithHeaders(@NotNull byte[] entity, @NotNull Header[] headers) {
        this.entity = entity;
        this.headers = headers;
    }

    @NotNull
    public byte[] getEntity() {
        return entity;
    }

    @NotNull
    public String getWebString() {
        // Decodes the bytes with the platform default charset.
        return new String(entity);
    }

    @Nullable
    public String getHeaderValue(@NotNull String key) {
        return Arrays.stream(headers)
            .filter(h -> key.equalsIgnoreCase(h.getName()))
            .map(Header::getValue)
            .findFirst().orElse(null);
    }
}
