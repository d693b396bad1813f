package com.selsavio.cordage.base;

import com.google.common.base.Preconditions;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Background task with name to help trace performance and debug problems.
 *
 */
public abstract class BackgroundTask<R> extends Task<R> {
    private static final Logger trace = Logger.getLogger( "trace" );
    int taskNumber;
    boolean quiet = false;
    /**
     * Milliseconds. A quiet task that runs at least this long still logs its Finished line.
     * Example: threshold 100 logs a 250 ms run but not a 40 ms run.
     */
    private long quietThreshold = 100L;

    @Nullable
    protected FutureTask< Object > futureTask = null;
    @Nullable
    protected ExceptionHandler exceptionHandler = null;
    /**
     * Set on the worker thread as soon as the body begins, so done() can tell a cancel before
     * running from one during a run.
     */
    public boolean didRun;

    public BackgroundTask( @Nullable String name ) {
        super( name );
    }

    /**
     * If true, queued/started messages are not logged, and the finished message is only logged when the task
     * takes at least the quiet threshold. Default = false.
     *
     * This should be set to true for background jobs run on very frequent basis so that they don't clutter the trace file.
     *
     * @param quiet is true to disable log messages on this task.
     * @return this background task (so you can chain calls).
     */
    @NotNull
    public BackgroundTask setQuiet( boolean quiet ) {
        this.quiet = quiet;
        return this;
    }

    /**
     *
     * @param quietThreshold time, in milliseconds, at or above which a quiet task still logs its finished message.
     *                       A positive value also sets this task as quiet.
     * @return this background task (so you can chain calls).
     */
    @NotNull
    public BackgroundTask setQuietThreshold( long quietThreshold ) {
        // Only a positive threshold turns quiet on; zero or a negative value leaves the quiet flag
        // as it was.
        if ( quietThreshold > 0L ) {
            this.setQuiet(true);
        }
        this.quietThreshold = quietThreshold;
        return this;
    }

    public long getQuietThreshold() {
        return quietThreshold;
    }

    @Override
    public void cancel( ) {
        if ( this.futureTask != null ) {
            // Passing false means a body that is already running is not interrupted and goes on to
            // complete; only a task that has not begun is stopped.
            this.futureTask.cancel(false);
        }
        super.cancel();
    }

    /**
     * Blocks until this task has finished.  This can be used to cause serial semantics where needed.
     * Throws if the task has not been started.
     */
    @NotNull
    public  BackgroundTask<R> finish() {
        if ( this.futureTask == null ) {
            throw new IllegalStateException("Can't finish a task that hasn't been started.");
        }
        try {
            // Exceptions from run() are normally turned into a null result by BackgroundTasks, so
            // an ExecutionException here means no handler of any kind was available.
            this.futureTask.get();
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as an AssertionError, not as an
            // InterruptedException.
            throw new AssertionError("Thread was interrupted.");
        } catch (ExecutionException e) {
            throw new RuntimeException("Default exception handler did not catch BackgroundTask exception.", e);
        } catch (CancellationException e) {
            // Task was canceled, which is OK.
        }
        return this;
    }

    /**
     * Blocks until this task has finished.  If it is not finished in the time allotted, gives up waiting.
     * Throws if the task has not been started.
     *
     * NB: The task might still be running in the background after this call is made, and it will continue to
     * run to completion.  This method should not be used when a truly clean shutdown of related tasks is needed.
     *
     * @param timeLimit is a number of milliseconds to give up on.
     * @return this background task (so you can chain calls).
     */
    @NotNull
    public BackgroundTask<R> finish( long timeLimit ) {
        if ( this.futureTask == null ) {
            throw new IllegalStateException("Can't finish a task that hasn't been started.");
        }
        try {
            // On timeout this returns normally and the task keeps running in the background.
            this.futureTask.get(timeLimit, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError("Thread was interrupted.");
        } catch (ExecutionException e) {
            throw new RuntimeException("Default exception handler did not catch BackgroundTask exception.", e);
        } catch (CancellationException e) {
            // Task was canceled, which is OK.
        } catch (TimeoutException e) {
            // Hit the time limit, stop waiting.
        }
        return this;
    }

    @NotNull
    public synchronized BackgroundTask< R > start() {
        // futureTask is the started marker, so a second call throws IllegalArgumentException;
        // ensureStarted is the variant that can be repeated.
        Preconditions.checkArgument(!this.hasStarted(), "task has already been started");
        BackgroundTasks.execute(this);
        return this;
    }

    @NotNull
    public synchronized BackgroundTask< R > ensureStarted( ) {
        if ( ! this.hasStarted() ) {
            this.start();
        }
        return this;
    }

    /**
     *
     * @return true if this task has already been started, regardless of whether or not it has finished.
     */
    public boolean hasStarted() {
        // futureTask is assigned before the task is queued, so this is true from start() onward
        // even if the body never runs.
        return this.futureTask != null;
    }

    @Override
    @Nullable
    public String toString() {
        return "Task #" + this.taskNumber + " " + this.name;
    }
    @Nullable
    public ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }
    @NotNull
    public BackgroundTask setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    /**
     * Called from the future's done() only when the task was cancelled before its body began. Does
     * nothing by default.
     */
    public void didCancelWithoutRunning() {
    }

    @NotNull
    public BackgroundTask schedule( int delay ) {
        // Delay is in milliseconds. If the task is started some other way in the meantime, the
        // timed start() fails its precondition on the timer thread.
        BackgroundTasks.schedule( this, delay );
        return this;
    }

    @Override
    @NotNull
    public BackgroundTask asBackgroundTask() {
        return this;
    }

    /**
     * Sets a callback to run after the task is finished.
     *
     * @param callback is an action to run after the task in finished.
     * @return the Task so you can continue to add settings.
     */
    @NotNull
    @Override
    public synchronized BackgroundTask< R > setOnFinishCallback(@Nullable Runnable callback) {
        return (BackgroundTask) super.setOnFinishCallback(callback);
    }

}
