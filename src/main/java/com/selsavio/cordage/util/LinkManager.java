/*
 * Contract for acting on a link and for building link strings for an object with an inspector
 * path, for a file path, or for a reference within an order.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.config.ReferenceDefaultContent;
import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;

public interface LinkManager {
    void handleLink(@NotNull String link);

    @NotNull
    String getLink(Object o, @NotNull String inspectorPath);

    @NotNull
    String getFileLink(@NotNull String absolutePath);

    String getLinkForReference(ReferenceDefaultContent referenceDefaultContent, @NotNull Order o);
}
