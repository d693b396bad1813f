/*
 * An ArrayList with multiset equality: two bags are equal when they hold the same elements with
 * the same counts, in any order.
 */
package com.selsavio.cordage.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class Bag<E> extends ArrayList<E> implements Cloneable {
    private static final long serialVersionUID = 1L;

    public Bag() {
        super();
    }

    public Bag(List<E> items) {
        super.addAll(items);
    }

    public Bag(@NotNull E[] items) {
        for (E e : items) {
            add(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Bag) {
            return equals((Collection<E>) o);
        }
        return super.equals(o);
    }

    public boolean equals(@NotNull Collection<E> oother) {
        if (size() != oother.size()) {
            return false;
        }
        // If they're both empty, they're equal.
        if (size() == 0) {
            return true;
        }
        // Each match is removed from a working copy of the other collection, so duplicates must
        // pair one for one. For example, [a,a,b] against [a,b,b] fails when the second a finds
        // nothing left. The cost grows quadratically with size.
        LinkedList<E> remaining = new LinkedList<E>(oother);
        for (int i = 0; i < size(); i++) {
            int index = remaining.indexOf(get(i));
            if (index == -1) {
                return false;
            }
            remaining.remove(index);
        }
        return true;
    }    
}
