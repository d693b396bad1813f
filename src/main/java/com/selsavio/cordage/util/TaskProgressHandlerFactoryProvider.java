/*
 * Lazily created singleton holding the CoreTaskProgressHandlerProvider that callers obtain through
 * getTaskProgressHandlerFactory.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class TaskProgressHandlerFactoryProvider {
    /**
     * No default is assigned, so setTaskProgressHandlerFactory must be called before the getter is
     * used; until then the getter returns null.
     */
    @NotNull
    private CoreTaskProgressHandlerProvider taskProgressHandlerFactory;

    @NotNull
    protected static TaskProgressHandlerFactoryProvider instance;

    /**
     * Get Singleton TaskProgressHandlerFactoryProvider
     *
     * @return TaskProgressHandlerFactoryProvider
     */
    @NotNull
    public static synchronized TaskProgressHandlerFactoryProvider getInstance() {
        if (instance == null) {
            instance = new TaskProgressHandlerFactoryProvider();
        }
        return instance;
    }

    @NotNull
    public CoreTaskProgressHandlerProvider getTaskProgressHandlerFactory() {
        return taskProgressHandlerFactory;
    }

    public void setTaskProgressHandlerFactory(@NotNull CoreTaskProgressHandlerProvider taskProgressHandlerFactory) {
        // Because there is one shared instance, every later caller sees the replacement.
        this.taskProgressHandlerFactory = taskProgressHandlerFactory;
    }
}
