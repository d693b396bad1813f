/*
 * Builds FieldDescription objects for settings kept per order rather than per box: an importer
 * customs reference as DBString and two delivery-day flags as DBBoolean. Each accessor wraps the
 * given Order in a new PitneyBowesOrder and forwards to its getter or setter. The flag labels come
 * from PitneyBowesShipSpecialServiceType display names.
 */
package com.selsavio.cordage.pitneybowes.shippingmodule;

import com.selsavio.cordage.data.FieldDescription;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.orders.OrderAccessor;
import com.selsavio.cordage.util.dbtypes.DBBoolean;
import com.selsavio.cordage.util.dbtypes.DBString;

import org.jetbrains.annotations.NotNull;

public class PitneyBowesOrderFieldDescriptions {

    @NotNull
    public static FieldDescription getImporterCustomsReferenceFieldDescription() {
        return FieldDescription.<Order, DBString>builder()
                .setDisplayName("Importer’s Reference")
                .setProperty("importerCustomsReference", DBString.class, new OrderAccessor<DBString>() {
                    @Override
                    public void setValue(@NotNull Order order, @NotNull DBString o) {
                        // A fresh PitneyBowesOrder wrapper is built on each call, so the accessor
                        // keeps no state between reads and writes.
                        new PitneyBowesOrder(order).setImporterCustomsReference(o);
                    }

                    @NotNull
                    @Override
                    public DBString getValue(@NotNull Order order) {
                        return new PitneyBowesOrder(order).getImporterCustomsReference();
                    }
                })
                .setToolTip("Importer’s reference such as a tax code, VAT no or importer code.")
                .build();
    }

    @NotNull
    public static FieldDescription<Order, DBBoolean> getHolidayDeliveryFieldDescription() {
        return FieldDescription.<Order, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.HOLIDAY_DELIVERY.getDisplayName().toString())
                .setProperty("holidayDelivery", DBBoolean.class, new OrderAccessor<DBBoolean>() {


                    @Override
                    public void setValue(@NotNull Order order, @NotNull DBBoolean o) {
                        new PitneyBowesOrder(order).setHolidayDelivery(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull Order order) {
                        return new PitneyBowesOrder(order).isHolidayDelivery();
                    }
                })
                .build();
    }

    @NotNull
    public static FieldDescription<Order, DBBoolean> getSundayDeliveryFieldDescription() {
        return FieldDescription.<Order, DBBoolean>builder()
                .setDisplayName(PitneyBowesShipSpecialServiceType.SUNDAY_DELIVERY.getDisplayName().toString())
                .setProperty("sundayDelivery", DBBoolean.class, new OrderAccessor<DBBoolean>() {


                    @Override
                    public void setValue(@NotNull Order order, @NotNull DBBoolean o) {
                        new PitneyBowesOrder(order).setSundayDelivery(o);
                    }

                    @NotNull
                    @Override
                    public DBBoolean getValue(@NotNull Order order) {
                        return new PitneyBowesOrder(order).isSundayDelivery();
                    }
                })
                .build();
    }
}
