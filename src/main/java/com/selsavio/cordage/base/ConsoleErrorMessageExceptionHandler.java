package com.selsavio.cordage.base;

import com.selsavio.cordage.util.MessageConsoleProvider;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * An exception handler that handles exceptions by logging them and writing the details to a console window.
 *
 */
public class ConsoleErrorMessageExceptionHandler implements ExceptionHandler {

    private static final Logger log = Logger.getLogger(ConsoleErrorMessageExceptionHandler.class);
    private String messageTitle;

    /**
     * Creates a handler to report exceptions to the console window with the given message title.
     *
     * @param messageTitle is the title to display with the message.
     */
    public ConsoleErrorMessageExceptionHandler(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    /**
     * Log the exception and show a console window with details.
     *
     * @param e is the exception that was thrown by the task.
     */
    @Override
    public void handleException( @NotNull Throwable e ) {
        // Logs the full stack trace, then shows only the message text under the given title. The
        // message can be null for exceptions that carry none.
        log.error(e, e);
        MessageConsoleProvider.getInstance().getMessageConsole().addMessage("Other Messages", this.messageTitle, e.getMessage());
    }
}
