/*
 * Builds the full record list for one order. It appends the records of a PackageRecords built for
 * each box, in the order getBoxes returns the boxes.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.CustomerContext;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.plugins.IncompleteDataException;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class OrderRecords extends ArrayList<EpdiRecord> {


    public OrderRecords(Order order, CustomerContext customerContext) throws IncompleteDataException {
        buildRecords(order, customerContext);
    }

    private void buildRecords(@NotNull Order order, CustomerContext customerContext) throws IncompleteDataException {
        // An order with no boxes gives an empty list. An IncompleteDataException from any box
        // stops construction.
        for (OrderBox box : order.getBoxes()) {
            addAll(new PackageRecords(box, customerContext));
        }
    }
}
