/*
 * Fixes the ValueAccessor target to OrderBox, leaving value type R open.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.OrderBox;

public interface OrderBoxAccessor<R> extends ValueAccessor<R, OrderBox>
{
}
