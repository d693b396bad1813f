/*
 * Like BoxAndItemFunction, but also receives an RSMap as a third argument.
 */
package com.selsavio.cordage.data.virtualfields;

import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.orders.OrderBox;

@FunctionalInterface
public interface ConfigurableBoxAndItemFunction extends TriFunction<OrderBox, Integer,RSMap, Object> {}
