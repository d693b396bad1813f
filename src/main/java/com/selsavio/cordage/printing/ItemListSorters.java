/*
 * Three comparators that order OrderItems by part number, effective pick location or effective
 * description. Each one delegates to the compareTo of the value its getter returns, so both items
 * and that value are expected to be non-null.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.orders.OrderItem;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * Comparators for sorting item lists.
 */
public class ItemListSorters {
    /**
     * Sorts order items by part.
     */
    public static class PartNumberComparator implements Comparator<OrderItem> {
        /**
         * Items with equal part numbers compare as 0, so a stable sort such as Collections.sort
         * keeps them in their input order.
         */
        @Override
        public int compare(@NotNull OrderItem o1, OrderItem o2) {
            return o1.getPartNumber().compareTo(o2.getPartNumber());
        }
    }


    /**
     * Sorts order items by pick location.
     */
    public static class PickLocationComparator implements Comparator<OrderItem> {
        @Override
        public int compare(OrderItem o1, OrderItem o2) {
            return o1.getEffectivePickLocation().compareTo(o2.getEffectivePickLocation());
        }
    }

    /**
     * Sorts order items by description.
     */
    public static class DescriptionComparator implements Comparator<OrderItem> {
        @Override
        public int compare(OrderItem o1, OrderItem o2) {
            return o1.getEffectiveDescription().compareTo(o2.getEffectiveDescription());
        }
    }
}
