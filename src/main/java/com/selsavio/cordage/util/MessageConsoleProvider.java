/*
 * Holds one shared, lazily created provider for the message console. It starts with a
 * CoreMessageConsoleStub, and after setMessageConsole swaps in another CoreMessageConsole, later
 * getMessageConsole() calls on the shared instance return that one.
 */
package com.selsavio.cordage.util;

import org.jetbrains.annotations.NotNull;

public class MessageConsoleProvider {
    @NotNull
    private CoreMessageConsole messageConsole;

    public MessageConsoleProvider() {
        messageConsole = new CoreMessageConsoleStub();
    }

    @NotNull
    protected static MessageConsoleProvider instance;

    @NotNull
    public synchronized static MessageConsoleProvider getInstance() {
        // Synchronized check so concurrent first calls build only one provider.
        if (instance == null) {
            instance = new MessageConsoleProvider();
        }
        return instance;
    }

    @NotNull
    public CoreMessageConsole getMessageConsole() {
        return messageConsole;
    }

    public void setMessageConsole(@NotNull CoreMessageConsole messageConsole) {
        this.messageConsole = messageConsole;
    }
}
