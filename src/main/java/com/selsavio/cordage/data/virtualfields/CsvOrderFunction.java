/*
 * Abstract base for functions that turn an order into a String.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.orders.Order;

import java.util.function.Function;

public abstract class CsvOrderFunction implements Function<Order,String> {
}
