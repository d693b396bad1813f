/*
 * Callback with a single method, taking one Order per call.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;

public interface OrderBlock
{
    void forEach(@NotNull Order order);
}
