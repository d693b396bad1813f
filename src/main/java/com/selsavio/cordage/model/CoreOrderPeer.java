/*
 * Default order peer that holds no state. Lookups always return null, and the lock, archive and
 * hold calls return without doing anything.
 */
package com.selsavio.cordage.model;

import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;

public class CoreOrderPeer implements OrderPeerInterface {

    @Override
    public Order lookupByUniqueId(String uniqueId) {
        return null;
    }

    @Override
    public void lockSoft(@NotNull Order order) {

    }

    @Override
    public void archive(@NotNull Order order) {

    }

    @Override
    public void putOnHold(@NotNull Order order) {

    }
}
