package com.selsavio.cordage.util;

/**
 * Allows caller to decide whether a task should be executed synchronously or asynchronously.
 */
public interface BackgroundThread {
    public void syncTaskExec(final Runnable runnable);

    /**
     * May still run on the caller's thread, as the default in BackgroundThreadProvider does.
     */
    public void asyncTaskExec(final Runnable runnable);
}
