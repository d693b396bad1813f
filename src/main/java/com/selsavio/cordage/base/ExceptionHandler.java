package com.selsavio.cordage.base;

/**
 * Interface for objects that can handle uncaught exceptions thrown by background tasks.
 */
public interface ExceptionHandler {
    /**
     * Called on the worker thread that ran the task, after which the task's future completes with
     * null.
     */
    void handleException( Throwable e );
}
