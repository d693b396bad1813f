/*
 * Adapts a Task to a BackgroundTask: call() goes through task.run(), so the task's before-start
 * and finish callbacks and any waitForDone() waiters still fire. The progress, cancel, name and
 * sub-task queries are all forwarded to the wrapped task.
 */
package com.selsavio.cordage.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskBackgroundTask extends BackgroundTask {

	private final @NotNull Task task;

	public TaskBackgroundTask( @NotNull Task task ) {
		super( task.getName() );
		this.task = task;
		// The handler is copied once here, so a handler set on the task after this adapter is
		// built is not seen.
		this.exceptionHandler = task.exceptionHandler;
	}
	
    @Override
	public @Nullable Object call() throws Exception {
    	return task.run();
	}
    
    @Override
    public void cancel() {
    	// Cancelling the task first sets its cancel flag and passes the cancel on to a cancellable
    	// sub-task, then the adapter's own state is updated.
    	task.cancel();
    	super.cancel();
    }
    
    @Override
    public long getTotalWork() {
		return this.task.getTotalWork();
	}
    
    @Override
    public long getWorkDone() {
		return this.task.getWorkDone();
	}
    
    @Override
    public boolean isCancelAllowed() {
    	return this.task.isCancelAllowed();
    }
    
    @Override
    public boolean wasCancelled() {
        return this.task.wasCancelled();
    }

    @Override
    public @NotNull String getWorkTask() {
    	return this.task.getWorkTask();
    }

    @Override
    public Task getSubTask() {
    	return this.task.getSubTask();
    }

}
