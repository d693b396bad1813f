/*
 * Half-open span of longs that starts at location and covers length values.
 */
package com.selsavio.cordage.util;

public class SRange {
    public long location;
    public long length;

    public SRange(long aLocation, long aLength) {
        location = aLocation;
        length = aLength;
    }

    /**
     * Example: location 5 and length 3 give max() 8, so 5, 6 and 7 are contained and 8 is not.
     */
    public boolean contains(long aLocation) {
        return aLocation >= location && aLocation < max();
    }

    public long  max() {
        return location + length;
    }
}
