/*
 * Lazily created singleton that holds the current EmailSendActionFactory. Until setFactory is
 * called, getFactory returns a fallback that creates no step. Callers therefore get a null step,
 * never a null factory.
 */
package com.selsavio.cordage.email;

import com.selsavio.cordage.plugins.automation.AutomationRuleStep;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmailSendActionFactoryProvider {
    @Nullable private static EmailSendActionFactoryProvider instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    @NotNull public static synchronized EmailSendActionFactoryProvider getInstance() {
        if (instance == null) {
            instance = new EmailSendActionFactoryProvider();
        }
        return instance;
    }

    public void setFactory(@NotNull EmailSendActionFactory factory) {
        this.factory = factory;
    }

    @NotNull public EmailSendActionFactory getFactory() {
        return factory;
    }

    @NotNull private EmailSendActionFactory factory = new NullEmailSendActionFactory();

    private class NullEmailSendActionFactory implements EmailSendActionFactory {
        @Override
        @Nullable
        public AutomationRuleStep createEmailSendAction() { return null; }
    }
}
