/*
 * Declares two ways to run a task: with a modal flag and a UI exception handler, or with no
 * arguments.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.base.ExceptionHandler;

import org.jetbrains.annotations.NotNull;

public interface CoreTaskProgressHandler {
	void executeTask(boolean modal, @NotNull ExceptionHandler uiExceptionHandler);

	void executeTask();
}
