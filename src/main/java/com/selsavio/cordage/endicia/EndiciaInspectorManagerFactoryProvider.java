/*
 * Lazily created singleton supplying the inspector-manager factory, which starts as the default
 * EndiciaInspectorManagerFactory and can be replaced through setEndiciaInspectorManagerFactory.
 */
package com.selsavio.cordage.endicia;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EndiciaInspectorManagerFactoryProvider {

    @Nullable
    protected static EndiciaInspectorManagerFactoryProvider instance;

    @NotNull private EndiciaInspectorManagerFactory endiciaInspectorManagerFactory = new EndiciaInspectorManagerFactory();

    @NotNull
    public static synchronized EndiciaInspectorManagerFactoryProvider getInstance() {
        if(instance == null) {
            instance = new EndiciaInspectorManagerFactoryProvider();
        }
        return instance;
    }

    /**
     * After reset, the next getInstance builds a new provider with the default factory, so a
     * factory set earlier no longer applies.
     */
    public static void reset() {
        instance = null;
    }

    @NotNull
    public EndiciaInspectorManagerFactory getEndiciaInspectorManagerFactory() {
        return endiciaInspectorManagerFactory;
    }

    public void setEndiciaInspectorManagerFactory(@NotNull EndiciaInspectorManagerFactory endiciaInspectorManagerFactory) {
        this.endiciaInspectorManagerFactory = endiciaInspectorManagerFactory;
    }
}
