/*
 * Builds the ordered records for one order box: recipient address, recipient contact, package line
 * and package detail line. Item records follow only when the order is international. Each item
 * adds a name record and, last, an attribute record. Between them come a URL record only when the
 * item's effective URL is non-empty, and description records only when its description is
 * non-empty.
 */
package com.selsavio.cordage.fedexsmartpost.epdi;

import com.selsavio.cordage.fedexsmartpost.CustomerContext;
import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderItem;
import com.selsavio.cordage.plugins.IncompleteDataException;
import com.selsavio.orders.CoreOrderBoxService;
import com.selsavio.orders.CoreOrderItemService;
import com.selsavio.orders.CoreOrderService;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class PackageRecords extends ArrayList<EpdiRecord> {

    public PackageRecords(@NotNull OrderBox orderBox, CustomerContext customer) throws IncompleteDataException {
        // Both the address and the contact record are taken from the order's shipping address,
        // including its email and phone.
        add(AddressRecord
                .recipient()
                .setAddress(orderBox.getOrder().getShippingAddress()));
        add(new RecipientContactRecord()
                .setEmail(orderBox.getOrder().getShippingAddress().getEmail())
                .setPhone(orderBox.getOrder().getShippingAddress().getPhone()));
        add(new PackageRecord(orderBox));
        // The detail record can throw IncompleteDataException, which aborts the whole list.
        add(new PackageDetailRecord(orderBox));
        addItemRecords(orderBox);
    }

    private void addItemRecords(OrderBox orderBox) throws IncompleteDataException {
        // A domestic order gets no item records.
        if (!CoreOrderService.isInternational(orderBox.getOrder())) {
            return;
        }
        Collection<OrderItem> items = CoreOrderBoxService.getEffectiveInternationalItems(orderBox);
        for (OrderItem i : items) {
            add(new ItemNameRecord(i.getPartNumber()));
            if (CoreOrderItemService.getEffectiveUrl(i).isNotEmpty()) {
                add(new ItemUrlRecord(CoreOrderItemService.getEffectiveUrl(i)));
            }
            if (i.getEffectiveDescription().isNotEmpty()) {
                addAll(new ItemDescriptionRecords(i.getEffectiveDescription()));
            }
            add(new ItemAttributeRecord().fillFrom(i));
        }
    }
}
