/*
 * A typed marker for value accessors whose source object is an Order.
 */
package com.selsavio.cordage.orders;

import com.selsavio.orders.ValueAccessor;

public interface OrderAccessor<R> extends ValueAccessor<R, Order> {
}
