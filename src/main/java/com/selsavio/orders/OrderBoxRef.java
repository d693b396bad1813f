package com.selsavio.orders;

/**
 * Holds a trueId and a box number together. toString on new OrderBoxRef(42, 1) yields
 * "[OrderBoxRef 42 1]". equals is not overridden, so two refs with the same numbers are different
 * objects.
 */
public class OrderBoxRef {

    private long trueId;
    private int boxNo;

    public OrderBoxRef(long trueId, int boxNo) {
        this.trueId = trueId;
        this.boxNo = boxNo;
    }

    public long getTrueId() {
        return trueId;
    }

    public int getBoxNo() {
        return boxNo;
    }

    @Override
    public String toString() {
        return String.format("[OrderBoxRef %d %d]", getTrueId(), getBoxNo());
    }
}
