/*
 * Wraps java.util.Base64 for byte arrays, hands object serialisation to CoreUtil, and decodes base
 * 64 digit strings to numbers by hand.
 */
package com.selsavio.cordage.util;

import java.io.IOException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Base 64 encoding with the standard alphabet; decoding ignores line breaks.
 */
public class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    @NotNull
    public static String base64Encode(@NotNull byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    @NotNull
    public static String base64Encode(@NotNull Serializable object) throws IOException {
        return CoreUtil.serializeBase64(object);
    }

    @NotNull
    public static byte[] base64Decode(@NotNull String encoded) {
        // The MIME decoder skips characters outside the alphabet, such as line breaks, instead of
        // failing on them.
        return java.util.Base64.getMimeDecoder().decode(encoded);
    }

    public static Object base64DecodeObject(@NotNull String encoded) throws IOException {
        return CoreUtil.deserializeBase64(encoded);
    }

    /**
     * Reads the string as a big-endian number whose digits are base 64 characters.
     */
    public static long base64DecodeLong(@NotNull String encoded) {
        // Each character shifts the value left six bits, so "BA" is 1*64+0 = 64. An empty string
        // gives 0, = padding is rejected, and eleven or more digits can overflow the long without
        // any error.
        long value = 0;
        for (char c : encoded.toCharArray()) {
            int digit = ALPHABET.indexOf(c);
            if (digit < 0) {
                throw new IllegalArgumentException("Not a base 64 digit: " + c);
            }
            value = value * 64 + digit;
        }
        return value;
    }
}
