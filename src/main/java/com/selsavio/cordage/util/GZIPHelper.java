/*
 * Gzip helpers over in-memory byte arrays: compress and decompress wrap the java.util.zip streams,
 * and getSize reads the length recorded in compressed data without inflating it.
 */
package com.selsavio.cordage.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GZIPHelper {
    public static byte[] compress(byte[] bytes) {
        ByteArrayOutputStream outbytes = new ByteArrayOutputStream();

        try {
            GZIPOutputStream out = new GZIPOutputStream(outbytes);
            out.write(bytes);
            // finish writes the gzip trailer, which getSize later reads, so the output is only
            // complete after this call.
            out.finish();
            out.close();
        } catch (IOException e) {
            // An IOException is rethrown as an unchecked AssertionError, with the original kept as
            // its cause.
            AssertionError ae = new AssertionError("Unable to compress data.");
            ae.initCause(e);
            throw ae;
        }

        return outbytes.toByteArray();
    }

    public static @Nullable byte[] decompress(byte[] bytes) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        return CoreUtil.readBytesFromStream(in);
    }

    // Reads the uncompressed size from the little-endian trailer of the GZIP data.
    public static long getSize(@NotNull byte[] bytes) {
        int s = bytes.length - 4;
        // The top byte is cast to long so sizes of 2^31 or more stay positive. Example: trailer
        // bytes 10 27 00 00 (hex) give 0x2710 = 10000. Fewer than four bytes throws
        // ArrayIndexOutOfBoundsException, and gzip stores the size modulo 2^32.
        return ((long) (bytes[s + 3] & 0xFF) << 24) + ((bytes[s + 2] & 0xFF) << 16) + ((bytes[s + 1] & 0xFF) << 8) + (bytes[s] & 0xFF);
    }
}
