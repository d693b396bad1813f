/*
 * Keeps one lazily created, process-wide provider holding a DefaultPluginUIFactory, which the
 * setter can replace. reset() drops the instance, so the next getInstance builds a new provider
 * with a fresh default factory.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.DefaultPluginUIFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EndiciaPluginUIFactoryProvider {
    @Nullable
    protected static EndiciaPluginUIFactoryProvider instance;
    @NotNull private DefaultPluginUIFactory pluginUIFactory = new DefaultPluginUIFactory();

    @NotNull
    public static synchronized EndiciaPluginUIFactoryProvider getInstance(){
        if (instance == null) {
            instance = new EndiciaPluginUIFactoryProvider();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    @NotNull
    public DefaultPluginUIFactory getPluginUIFactory() {
        return pluginUIFactory;
    }

    public void setPluginUIFactory(@NotNull DefaultPluginUIFactory pluginUIFactory) {
        this.pluginUIFactory = pluginUIFactory;
    }
}
