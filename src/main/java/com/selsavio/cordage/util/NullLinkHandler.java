/*
 * No-op LinkManager that LinkHandlerProvider starts with: handleLink does nothing, and each
 * link-building method returns an empty string.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.config.ReferenceDefaultContent;
import com.selsavio.cordage.orders.Order;

import org.jetbrains.annotations.NotNull;

public class NullLinkHandler implements LinkManager {
    public void handleLink(@NotNull String link) {
    }

    public String getLink(Object o, String inspectorPath) {
        return "";
    }

    public String getFileLink(String absolutePath) {
        return "";
    }

    public String getLinkForReference(ReferenceDefaultContent referenceDefaultContent, Order o) {
        return "";
    }
}
