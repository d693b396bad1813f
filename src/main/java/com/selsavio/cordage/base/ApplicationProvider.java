/*
 * Lazily created singleton holding a CoreApplication reference that other code reads through
 * getApplication and can replace with setApplication.
 */
package com.selsavio.cordage.base;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton maintaining a reference to an application object for this system.
 *
 */
public class ApplicationProvider {

    /**
     * The initializer calls CoreApplication.getInstance() when the provider is first built, so
     * that application singleton exists before any setter runs.
     */
    @NotNull
    private CoreApplication application = CoreApplication.getInstance();
    @NotNull
    protected static ApplicationProvider instance;

    /**
     * Synchronized so that threads making the first call at the same time share one provider.
     */
    @NotNull
    public static synchronized ApplicationProvider getInstance() {
        if (instance == null) {
            instance = new ApplicationProvider();
        }
        return instance;
    }

    public CoreApplication getApplication() {
        return application;
    }

    public void setApplication(CoreApplication application) {
        this.application = application;
    }
}
