/*
 * Holds one lazily created, shared holder of the CoreActivityDisplayTaskProgress used to run
 * background tasks. It starts with the default implementation, and setActivityDisplayTaskProgress
 * swaps in another for every later caller.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class ActivityDisplayTaskProgressProvider {
    private @NotNull CoreActivityDisplayTaskProgress activityDisplayTaskProgress = new CoreActivityDisplayTaskProgress();
    protected static @NotNull ActivityDisplayTaskProgressProvider instance;

    /**
     * Synchronized so that concurrent first calls create only one provider.
     */
    public static synchronized @NotNull ActivityDisplayTaskProgressProvider getInstance() {
        if (instance == null) {
            instance = new ActivityDisplayTaskProgressProvider();
        }
        return instance;
    }

    public CoreActivityDisplayTaskProgress getActivityDisplayTaskProgress() {
        return activityDisplayTaskProgress;
    }

    public void setActivityDisplayTaskProgress(@NotNull CoreActivityDisplayTaskProgress activityDisplayTaskProgress) {
        this.activityDisplayTaskProgress = activityDisplayTaskProgress;
    }
}
