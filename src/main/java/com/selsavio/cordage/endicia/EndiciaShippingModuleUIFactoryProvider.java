/*
 * Holds one lazily created, process-wide provider for the UI factory used by the shipping module.
 * The provider starts with a new core factory, which callers may replace; reset drops the shared
 * provider, so the next getInstance builds a fresh one with the default factory again.
 */
package com.selsavio.cordage.endicia;

import com.selsavio.cordage.plugins.CoreEndiciaShippingModuleUIFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EndiciaShippingModuleUIFactoryProvider {

    @NotNull
    private CoreEndiciaShippingModuleUIFactory endiciaShippingModuleUIFactory = new CoreEndiciaShippingModuleUIFactory();
    /**
     * Protected, so subclasses can install their own provider here.
     */
    @Nullable
    protected static EndiciaShippingModuleUIFactoryProvider instance;

    @NotNull
    public static synchronized EndiciaShippingModuleUIFactoryProvider getInstance() {
        if (instance == null) {
            instance = new EndiciaShippingModuleUIFactoryProvider();
        }
        return instance;
    }

    /**
     * Any factory set on the old provider is lost after this call.
     */
    public static void reset() {
        instance = null;
    }

    @NotNull
    public CoreEndiciaShippingModuleUIFactory getEndiciaShippingModuleUIFactory() {
        return endiciaShippingModuleUIFactory;
    }

    public void setEndiciaShippingModuleUIFactory(@NotNull CoreEndiciaShippingModuleUIFactory endiciaShippingModuleUIFactory) {
        this.endiciaShippingModuleUIFactory = endiciaShippingModuleUIFactory;
    }

}
