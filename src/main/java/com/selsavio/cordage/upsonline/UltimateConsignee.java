/*
 * Supplies the ultimate consignee address for an order, read from order fields stored under a
 * fixed prefix. When that address is empty, the order's shipping address is used instead. Either
 * way, the result carries the person's full name in the company field, with the first and last
 * names left blank.
 */
package com.selsavio.cordage.upsonline;

import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderAddressAsPart;

import org.jetbrains.annotations.NotNull;

public class UltimateConsignee {

    private OrderAddress address;
    private Order order;

    public UltimateConsignee(Order order) {
         this.order = order;
         this.address = new OrderAddressAsPart(order, "UPS_INTL_CONTACTS_ULTIMATE_CONSIGNEE_");
    }

    public OrderAddress getAddress() {
        return address;
    }

    public OrderAddress getAddressWithFullNameAsCompanyName(@NotNull OrderAddress address) {

        OrderAddress effectiveAddress = address.clone();

        // When the name is empty the company keeps its existing value, but the first and last
        // names are blanked in both cases.
        if (effectiveAddress.getName().isNotEmpty()) {
            effectiveAddress.setCompany(effectiveAddress.getName());
        }
        effectiveAddress.setNameFirst(DBString.of());
        effectiveAddress.setNameLast(DBString.of());

        return effectiveAddress;
    }

    public OrderAddress getEffectiveAddress() {

        return getAddressWithFullNameAsCompanyName(
                getAddress().isEmpty() ? order.getShippingAddress() : getAddress()
        );
    }
}
