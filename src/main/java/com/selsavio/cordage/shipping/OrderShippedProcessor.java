package com.selsavio.cordage.shipping;

import com.selsavio.cordage.orders.Order;

/**
 * Called for an order already shipped; sendEmail chooses whether mail goes out.
 */
public interface OrderShippedProcessor
{
    /**
     * Processes an order that has been shipped.
     * 
     * @param o Order object
     * @param sendEmail whether to send an email
     */
    public void processShippedOrder(Order o, boolean sendEmail);
}
