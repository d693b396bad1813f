/*
 * Converts numbers to and from base-66 strings, most significant digit first, using each
 * character's index in the alphabet as its digit value.
 */
package com.selsavio.cordage.util;

import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public class Hexahexacontadecimal {

    static final String BASE66_ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_.~";
    static final long BASE = BASE66_ALPHABET.length();

    public static @NotNull String encodeInt(long n) {
        if (n == 0)
            return BASE66_ALPHABET.substring(0, 1);

        StringBuilder r = new StringBuilder();
        while (n != 0) {
            // Unsigned arithmetic makes a negative long encode as n + 2^64. Example: 100 = 1*66 +
            // 34 gives 'Y', then '1', reversed to "1Y".
            r.append(BASE66_ALPHABET.charAt((int) Long.remainderUnsigned(n, BASE)));
            n = Long.divideUnsigned(n, BASE);
        }
        return r.reverse().toString();
    }

    public static @NotNull String encodeBigInt(@NotNull BigInteger n) {
        if (n.compareTo(BigInteger.ZERO) == 0)
            return BASE66_ALPHABET.substring(0, 1);

        StringBuilder r = new StringBuilder();
        while (n.compareTo(BigInteger.ZERO) != 0) {
            // n must be non-negative: a negative n leaves a negative remainder, and charAt then
            // throws.
            BigInteger[] dm = n.divideAndRemainder(BigInteger.valueOf(BASE));
            n = dm[0];
            long t = dm[1].longValue();
            r.append(BASE66_ALPHABET.charAt((int)t));
        }
        return r.reverse().toString();
    }

    public static long decodeInt(@NotNull String s) {
        long n = 0;
        for (char c : s.toCharArray()) {
            // Decoding "1Y": 0*66+1 = 1, then 1*66+34 = 100. Overflow wraps modulo 2^64, so
            // unsigned encodings of negative longs decode back to the same value.
            n = (n * BASE) + BASE66_ALPHABET.indexOf(c);
        }
        return n;
    }
}
