/*
 * Lazily created process-wide singleton holding the current CoreSFeedbackMessanger; it starts with
 * a default instance, and setFeedbackMessanger replaces it for every later caller of
 * getFeedbackMessanger.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class SFeedbackMessangerProvider {
    @NotNull
    private CoreSFeedbackMessanger feedbackMessanger = new CoreSFeedbackMessanger();

    @NotNull
    protected static SFeedbackMessangerProvider instance;

    /**
     * Get Singleton SFeedbackMessangerProvider
     *
     * @return SFeedbackMessangerProvider
     */
    @NotNull
    public static synchronized SFeedbackMessangerProvider getInstance() {
        if (instance == null) {
            instance = new SFeedbackMessangerProvider();
        }
        return instance;
    }

    @NotNull
    public CoreSFeedbackMessanger getFeedbackMessanger() {
        return feedbackMessanger;
    }

    public void setFeedbackMessanger(@NotNull CoreSFeedbackMessanger feedbackMessanger) {
        this.feedbackMessanger = feedbackMessanger;
    }
}
