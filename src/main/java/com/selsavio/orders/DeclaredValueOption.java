/*
 * Lists the ways a box's declared value can be obtained. Each constant pairs a display name with
 * an OrderBoxGetter that computes the money value from the box. getDeclaredValue runs the chosen
 * constant's getter. toString returns the display name, so lists of options show readable labels.
 */
package com.selsavio.orders;

import com.selsavio.cordage.orders.OrderBox;
import com.selsavio.cordage.orders.OrderBoxGetter;
import com.selsavio.cordage.util.dbtypes.DBMoney;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DeclaredValueOption {
    /**
     * Returns the value already stored on the box, without calculating anything.
     */
    None("None", "DeclaredValue", new OrderBoxGetter<DBMoney>() {
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox) {
            return orderBox.getDeclaredValue();
        }
    }),
    /**
     * Labelled as the sum of item prices, but the value comes from
     * CoreOrderBoxService.getOrCalculateDeclaredValue.
     */
    Default("Sum of Item Prices", "OrCalculateDeclaredValue", new OrderBoxGetter<DBMoney>() {
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox) {
            return CoreOrderBoxService.getOrCalculateDeclaredValue(orderBox);
        }
    }),
    Subtotal("Subtotal", "subtotal", new OrderBoxGetter<DBMoney>() {
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox) {
            return CoreOrderBoxService.getSubtotal(orderBox);
        }
    }),
    SubtotalPlusShipping("Subtotal + Shipping", "subtotalPlusShipping", new OrderBoxGetter<DBMoney>() {
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox) {
            return CoreOrderBoxService.getSubtotalPlusShipping(orderBox);
        }
    }),
    Total("Total", "total", new OrderBoxGetter<DBMoney>() {
        @Nullable
        public DBMoney getValue(@NotNull OrderBox orderBox) {
            return CoreOrderBoxService.getTotal(orderBox);
        }
    });

    private String name;
    private OrderBoxGetter boxPropertyAccessor;

    DeclaredValueOption(@NotNull String name, @NotNull String boxProperty, @NotNull OrderBoxGetter boxPropertyAccessor) {
        this.name = name;
        this.boxPropertyAccessor = boxPropertyAccessor;
    }

    public String getName() {
        return name;
    }

    /**
     * Casts the getter's raw result to DBMoney and returns whatever the chosen constant's getter
     * produced.
     */
    @NotNull
    public DBMoney getDeclaredValue(OrderBox box) {
        return (DBMoney)boxPropertyAccessor.getValue(box);
    }

    public String toString() {
        return getName();
    }
}
