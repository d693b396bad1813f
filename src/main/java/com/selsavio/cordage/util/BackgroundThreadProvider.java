/*
 * Supplies the process-wide BackgroundThread used to run tasks. The default runs both sync and
 * async requests directly on the calling thread until setBackgroundThread installs another
 * implementation.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class BackgroundThreadProvider {
    private @NotNull BackgroundThread backgroundThread = new BackgroundThread() {
        @Override
        public void syncTaskExec(Runnable runnable) {
            runnable.run();
        }

        @Override
        public void asyncTaskExec(Runnable runnable) {
            // The default adds no asynchrony: the caller waits for the runnable to finish, and any
            // exception it throws reaches the caller.
            runnable.run();
        }
    };
    protected static @NotNull BackgroundThreadProvider instance;
    
    public static synchronized @NotNull BackgroundThreadProvider getInstance() {
        if (instance == null) {
            instance = new BackgroundThreadProvider();
        }
        return instance;
    }

    public BackgroundThread getBackgroundThread() {
        return backgroundThread;
    }

    public void setBackgroundThread(@NotNull BackgroundThread backgroundThread) {
        this.backgroundThread = backgroundThread;
    }
}
