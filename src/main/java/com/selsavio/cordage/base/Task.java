package com.selsavio.cordage.base;

import com.selsavio.cordage.data.OrderBufferProvider;
import com.selsavio.cordage.orders.Order;
import com.selsavio.cordage.util.DoneMethod;
import com.selsavio.orders.OrderBlock;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for implementing Callable tasks that implement progress monitoring
 **/
public abstract class Task<R> implements Callable<Object> {
	
	private final static Logger trace = Logger.getLogger("trace");

	private volatile boolean mustCancel = false;
	private boolean rollbackSuccess = false; // if true, the task was rolled back
	private boolean acknowledgedCancel = false; // was the task cancelled (could have been rolled back)
	protected long workDone = 0;
	protected long totalWork = -1;
	private volatile boolean finished = false;
	/**
	 * done method, override or set it
	 */
	@Nullable
	public DoneMethod done = DoneMethod.DO_NOTHING;

	@Nullable
	protected String name;
	@NotNull
	private String workTask = "Working...";
	@Nullable
	private Task subTask = null;

	/**
	 * Set an exception handler before starting and the task, when it finishes, will pass
	 *  any errors to the handler in the background task thread context.
	 */
	public ExceptionHandler exceptionHandler;

	public Task() {
		this(null);
	}

	/**
	 * A null name becomes the class name plus " Task".
	 */
	public Task(@Nullable String name) {
		if ( name == null ) {
			name = getClass().getName() + " Task";
		}
		this.name = name;
	}
	
	private @Nullable Runnable onBeforeStart; // run synchronously before begin call()
	@Nullable
	protected R result;
	
	private Runnable onFinish = new Runnable() {
		@Override
		public void run() {
			runDoneMethod();
		}
	};
	
	/**
	 * Override this method to implement your custom call stuff
	 **/
	@Override
	public abstract @Nullable R call() throws Exception;
	
	/**
	 * Allow a "child" task (a worker task for this task) to be executed by this task. The
	 *  child task's work will be considered a sub part of this task's work and the child
	 *  task's progress will be reflected in this task's getPercentDone() et all methods.
	 **/
	public @Nullable <TR> TR call(@NotNull Task<TR> task) throws Exception {
		subTask = task;
		TR r = task.run();
		subTask = null;
		return r;
	}
	
	@Nullable
	public R callWithoutFail() {
		try {
			return call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The finally block runs even when call() throws, so the finished flag, onFinish and waiters
	 * are always released.
	 */
	public final @Nullable R run() throws Exception {
		try {
			if ( onBeforeStart != null ) {
				onBeforeStart.run();
			}
			this.result = call();
			return this.result;
		} finally {
			// Set before onFinish and notifyAll, so setOnFinishCallback and waitForDone see the
			// task as finished from here on.
			finished = true;
			if ( onFinish != null ) {
				onFinish.run();
			}
			// Wakes any thread blocked in waitForDone.
			synchronized (this) {
				notifyAll();		
			}
		}
	}

	/**
	 * Get the scale of total work. Returns -1 if the total work is unknown.
	 **/
	public long getTotalWork() {
		Task subTask = getSubTask();
		return subTask != null ? subTask.getTotalWork() : totalWork;
	}

	public long getWorkDone() {
		Task subTask = getSubTask();
		return subTask != null ? subTask.getWorkDone() : workDone;
	}

	protected void setWorkTask(@NotNull String workTaskDescription) {
		this.workTask = workTaskDescription;
	}
	
	/**
	 * A textual descrption of the task's work in progress.
	 **/
	public @NotNull String getWorkTask() {
		return workTask;
	}
	
	/**
	 * Can be non-null if call(subTask) was invoked to delegate work to a child task
	 **/
	public @Nullable Task getSubTask() {
		return subTask;
	}

	/**
	 * A textual descrption of the task's (or in the case of a non-null subtaks, the subtask's)
	 *  work in progress.
	 **/
	public @NotNull String getCurrentWorkTask() {
		Task subTask = getSubTask();
		return subTask != null ? subTask.getCurrentWorkTask() : getWorkTask();
	}

	
	public boolean isDone() {
		return finished;
	}

	/**
	 * With unknown (-1) or zero total work the divisor is 1. Example: 37 done of 200 gives 3700 /
	 * 200 = 18.5, floored to 18.
	 */
	public int getPercentDone() {
		double total = Math.max(1, getTotalWork());
		return (int)Math.floor(100L * getWorkDone() / total);
	}
	
	/**
	 * Sets the flag that isCancelling() reports. The current subtask is cancelled too, but only if
	 * it allows cancelling.
	 */
	public void cancel() {
		mustCancel = true;
		
		Task subTask = getSubTask();
		if ( subTask != null && subTask.isCancelAllowed() ) {
			subTask.cancel();
		}
	}

	protected boolean isCancelling() {
		return mustCancel;
	}

	/**
	 * True only once the task has both acknowledged the cancel and finished running.
	 */
	public boolean wasCancelled() {
		return acknowledgedCancel && isDone();
	}
	
	protected void setRollbackSuccess(boolean success) {
		this.rollbackSuccess = success;
	}

	protected void acknowledgeCancel() {
		this.acknowledgedCancel = true;
	}
	
	public boolean wasRolledBack() {
		return rollbackSuccess;
	}
	
	public boolean isCancelAllowed() {
		return false; // default to false
	}
	
	public @Nullable String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Convenience method to adapt this task for use as a {@link BackgroundTask}
	 **/
	public @NotNull BackgroundTask asBackgroundTask() {
		return new TaskBackgroundTask(this);
	}
	
	/**
	 * Runs the given callback immediately before the task is run (in the same thread)
	 **/
	public synchronized @NotNull Task<R> setOnBeforeStartedCallback( Runnable callback ) {
		onBeforeStart = callback;
		return this;
	}


	/**
	 * Overwrites existing onFinish callback. Sets the given callback and runs it right away
	 * if the task has already finished.
	 **/
	public synchronized @NotNull Task<R> setOnFinishCallback( @Nullable Runnable callback ) {
		this.onFinish = callback;
		if ( finished && onFinish != null ) {
			onFinish.run();
		}
		return this;
	}
	
	public Runnable getOnFinishCallback() {
		return onFinish;
	}

	private void runDoneMethod() {
		if (done != null) {
			done.done();
		}
	}
	
	public @Nullable R getResult() {
		return result;
	}

	
	/**
	 * Returns on finish or once the timeout is used up. Object.wait(0) waits until notified.
	 */
	public void waitForDone(long timeout) throws InterruptedException {
		long startTime = System.currentTimeMillis();
		while(!isDone()){
			synchronized(this) {
				this.wait(timeout);
			}
			long now = System.currentTimeMillis();
			timeout -= (now - startTime);
			if ( timeout <= 0 ) {
				break;
			}
		}
	}
	
	protected @Nullable <T> T runCallableUntilDoneOrTaskIsCancelled(@NotNull Callable<T> callable, long checkForCancelPeriod, @NotNull String name) {
		
        // A new single-thread executor is made for each call and shut down in the finally block.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        try {
            Future<T> future = executor.submit(callable);

            while(true) {
                // check if the other thread has finished
                try {
                	return future.get(checkForCancelPeriod, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
        			if ( isCancelling() ) { // did the user cancel the task?
        				trace.info("Cancelling callable: " + name);
        				// Passing true interrupts the worker thread.
        				future.cancel(true);
        				return null;
        			}
                } catch (Exception e) {
                	trace.debug("Error running callable: " + name, e);
                    future.cancel(true);
                    return null;
                }
            }
        } 
        finally {
            executor.shutdown();
        }
	}

	/**
	 * Runs the block on each order found by primary key, stopping early if the task is cancelled.
	 **/
	public void forAllOrders(@NotNull long[] trueids, @NotNull OrderBlock orderBlock) {
		// Missing orders are skipped. Cancelling is checked only after an order has been
		// processed.
		for ( long trueid : trueids ) {
			Order o = OrderBufferProvider.getInstance().getOrderBuffer().getOrderByPK(trueid);
			if ( o != null ) {
				orderBlock.forEach(o);
				if ( isCancelling() ) {
					return;
				}
			}
		}
	}

}
