/*
 * Holds one process-wide provider whose UI factory can be swapped, so any code that asks
 * getInstance for the factory gets whatever was set last.
 */
package com.selsavio.cordage.fedex;

import com.selsavio.cordage.plugins.CoreEndiciaShippingModuleUIFactory;

import org.jetbrains.annotations.NotNull;

public class FedexShippingModuleUIFactoryProvider {
    @NotNull protected static FedexShippingModuleUIFactoryProvider instance;
    @NotNull private CoreEndiciaShippingModuleUIFactory fedexShippingModuleUIFactory
            = new CoreEndiciaShippingModuleUIFactory();

    @NotNull
    public static synchronized FedexShippingModuleUIFactoryProvider getInstance() {
        if (instance == null) {
            instance = new FedexShippingModuleUIFactoryProvider();
        }
        return instance;
    }

    @NotNull
    public CoreEndiciaShippingModuleUIFactory getFedexShippingModuleUIFactory() {
        return fedexShippingModuleUIFactory;
    }

    public void setFedexShippingModuleUIFactory(@NotNull CoreEndiciaShippingModuleUIFactory fedexShippingModuleUIFactory) {
        this.fedexShippingModuleUIFactory = fedexShippingModuleUIFactory;
    }
}
