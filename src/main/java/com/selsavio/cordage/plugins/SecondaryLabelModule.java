/*
 * Adds to LabelModule one abstract hook, given an order, that prepares secondary label data and
 * returns a boolean.
 */
package com.selsavio.cordage.plugins;

import com.selsavio.cordage.orders.Order;

public abstract class SecondaryLabelModule extends LabelModule {


    abstract public boolean prepareSecondaryLabelData(Order order);


}
