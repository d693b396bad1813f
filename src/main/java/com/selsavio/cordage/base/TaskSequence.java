/*
 * Runs the given tasks one after another through Task.call(Task), so each one becomes the current
 * sub-task while it runs. A cancel is only checked between tasks. Progress, work text and cancel
 * permission come from the current task alone, so the percent done starts over with each task.
 */
package com.selsavio.cordage.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the cancel methods and work progress methods of sub tasks
 **/
public class TaskSequence extends Task {
	
	private Task[] tasks;
	private @Nullable Task currentTask;

	public TaskSequence(Task[] tasks) {
		super();
		this.tasks = tasks;
	}

	@Override
	public Object call() throws Exception {
		currentTask = null;
		for ( Task each : this.tasks ) {
			// A running task is not interrupted here; the sequence stops before the next one and
			// records the cancel.
			if ( this.isCancelling() ) {
				acknowledgeCancel();
				return null;
			}
			currentTask = each;
			// An exception from a task ends the whole sequence and propagates to the caller.
			this.call(each);
		}
		return null;
	}

	@Override
	public @NotNull String getWorkTask() {
		// currentTask is never cleared after the loop, so once finished this keeps reporting the
		// last task.
		return currentTask != null ? currentTask.getWorkTask() : "";
	}
	
	@Override
	public long getTotalWork() {
		return currentTask != null ? currentTask.getTotalWork() : -1;
	}

	@Override
	public long getWorkDone() {
		return currentTask != null ? currentTask.getWorkDone() : 0;
	}

	@Override
	public boolean isCancelAllowed() {
		// Before any task starts, cancelling is allowed.
		return currentTask != null ? currentTask.isCancelAllowed() : true;
	}
	
}
