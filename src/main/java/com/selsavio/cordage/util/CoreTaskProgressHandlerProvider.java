/*
 * Wraps a BackgroundTask in a handler whose two execute methods both run the task synchronously on
 * the caller's thread.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.base.BackgroundTask;
import com.selsavio.cordage.base.ExceptionHandler;

import org.jetbrains.annotations.NotNull;

public class CoreTaskProgressHandlerProvider {
	public CoreTaskProgressHandler makeTaskProgressHandler(final @NotNull BackgroundTask task) {
		// modal and uiExceptionHandler are ignored. Any Exception from the task is printed to
		// standard error and swallowed, while Errors still propagate.
		return new CoreTaskProgressHandler() {
			@Override
			public void executeTask(boolean modal, ExceptionHandler uiExceptionHandler) {
				try {
					task.run();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			@Override
			public void executeTask() {
				try {
					task.run();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
	}

}
