/*
 * Creates the automation rule step that sends email, or null when there is none.
 */
package com.selsavio.cordage.email;

import com.selsavio.cordage.plugins.automation.AutomationRuleStep;

import org.jetbrains.annotations.Nullable;

public interface EmailSendActionFactory {
    @Nullable
    AutomationRuleStep createEmailSendAction();
}
