/*
 * Holds one shared, lazily created provider. Its link handler starts as a NullLinkHandler, which
 * ignores links and returns empty strings, until setLinkHandler installs another LinkManager.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class LinkHandlerProvider {
    @NotNull
    private LinkManager linkHandler;

    public LinkHandlerProvider() {
        linkHandler = new NullLinkHandler();
    }

    @NotNull
    protected static LinkHandlerProvider instance;

    @NotNull
    public synchronized static LinkHandlerProvider getInstance() {
        if (instance == null) {
            instance = new LinkHandlerProvider();
        }
        return instance;
    }

    @NotNull
    public LinkManager getLinkHandler() {
        return linkHandler;
    }

    public void setLinkHandler(@NotNull LinkManager linkHandler) {
        this.linkHandler = linkHandler;
    }
}
