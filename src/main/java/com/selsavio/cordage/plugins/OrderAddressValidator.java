/*
 * Base for shipping-module address validators. The constructor stores the module, order and
 * bypassUpdate for subclasses, whose validate returns an OrderAddressValidationResult.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.Order;
import com.selsavio.orders.OrderAddress;

public abstract class OrderAddressValidator<T extends ShippingModule>
{
	protected T module;
	protected Order order;
	protected boolean bypassUpdate;
	
	public OrderAddressValidator(T module, Order order, boolean bypassUpdate) {
		this.module = module;
		this.order = order;
		this.bypassUpdate = bypassUpdate;
	}
	
	public abstract OrderAddressValidationResult validate(OrderAddress addr);

}
