/*
 * Holds one page of fetched orders with the total count and a last-page flag, starting at 0, an
 * empty list and false.
 */
package com.selsavio.cordage.readycloud;

import com.selsavio.cordage.orders.Order;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ReadyCloudOrdersResponse {
    private long totalCount = 0;
    @NotNull
    private List<Order> orders = new ArrayList<Order>();
    boolean isLastPage = false;

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Stores the given list itself, so later changes to it show through getOrders.
     */
    public void setOrders(@NotNull List<Order> orders) {
        this.orders = orders;
    }

    public void setLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public boolean isLastPage() {
        return isLastPage;
    }

    @NotNull
    public List<Order> getOrders() {
        return orders;
    }
}
