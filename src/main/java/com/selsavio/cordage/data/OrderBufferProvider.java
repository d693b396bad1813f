/*
 * Lazily created holder for the current order buffer; the buffer starts out null, and
 * getOrderBuffer returns null until setOrderBuffer has installed one.
 */
package com.selsavio.cordage.data;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderBufferProvider {
    public OrderBufferProvider() {}
    
    @NotNull protected static OrderBufferProvider instance;

    @NotNull
    public synchronized static OrderBufferProvider getInstance() {
        if (instance == null) {
            instance = new OrderBufferProvider();
        }
        return instance;
    }
    
    public static void reset() {
        // Drops the shared provider together with its buffer, so the next getInstance creates a
        // new provider with no buffer set.
        instance = null;
    }
    
    @Nullable
    public CoreOrderBuffer getOrderBuffer() {
        return orderBuffer;
    }

    public void setOrderBuffer(@NotNull CoreOrderBuffer orderBuffer) {
        this.orderBuffer = orderBuffer;
    }
    
    @Nullable protected CoreOrderBuffer orderBuffer;
}
