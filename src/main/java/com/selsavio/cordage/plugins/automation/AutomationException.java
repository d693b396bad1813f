package com.selsavio.cordage.plugins.automation;

/**
 * An automation plugin could not save its settings.
 */
public class AutomationException extends Exception {
    public AutomationException(String message) {
        super(message);
    }

    public AutomationException(String message, Throwable cause) {
        super(message, cause);
    }
}
