/*
 * Serializable pair of a column index and a sort direction, where two states are equal when both
 * fields match.
 */
package com.selsavio.cordage.util;

import java.io.Serializable;

public class SortState implements Serializable {
    private static final long serialVersionUID = 1L;
    public int columnindex;
    public int direction;

    @Override
    public boolean equals(Object obj) {
        // Null or any object that is not a SortState is never equal.
        if (obj instanceof SortState) {
            SortState ss = (SortState)obj;
            return ss.direction == this.direction && ss.columnindex == this.columnindex;
        } else {
            return false;
        }
    }
}
