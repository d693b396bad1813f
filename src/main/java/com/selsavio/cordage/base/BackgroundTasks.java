/*
 * Runs BackgroundTask objects on one lazily created scheduled thread pool, or on the caller's
 * thread when eager mode is on. _execute numbers each task, wraps its run() in a FutureTask that
 * stores the result, sends any throwable to the task's handler or the thread default handler, logs
 * trace lines and restores the thread name. The wrapper is stored on the task before the pool
 * receives it, which is what makes hasStarted true. The started and finished counters are shared
 * by all tasks, and schedule delays a start through a Timer.
 */
package com.selsavio.cordage.base;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks on the thread pool with optimized tracing (to help debugging).
 *
 */
public class BackgroundTasks {
    private static final Logger trace = Logger.getLogger( "trace" );
    @SuppressWarnings("FieldCanBeLocal")
    private final transient AtomicLong tasksStarted = new AtomicLong(0L);
    /**
     * Incremented once for each task that returns normally, throws, or is cancelled, so started
     * minus finished gives the number of tasks still queued or running.
     */
    private final transient AtomicLong tasksFinished = new AtomicLong(0L);

    private static BackgroundTasks instance;
    private ScheduledExecutorService pool;
    /**
     * Source of the task numbers used in trace lines; the first task gets 1.
     */
    private final AtomicInteger taskCounter = new AtomicInteger(0);
    /**
     * Static and not synchronized, so it should be set before tasks are queued.
     */
    private static boolean eager = false;

    private BackgroundTasks() {
        // Pool size is 15 plus the processor count; on a 4-core machine that is 19 threads.
        pool = Executors.newScheduledThreadPool( 15 + Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
            @NotNull
            AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            @NotNull
            public Thread newThread(@NotNull Runnable r) {
                Thread t = new Thread(r, "BackgroundTasks-" + threadNumber.getAndIncrement());
                // Daemon status and priority are forced so that pool threads do not copy them from
                // whichever thread first queued work. Because the threads are not daemons, the JVM
                // keeps running while they exist.
                if (t.isDaemon()) {
                    t.setDaemon(false);
                }
                if (t.getPriority() != Thread.NORM_PRIORITY) {
                    t.setPriority(Thread.NORM_PRIORITY);
                }
                // Reads the default handler when each thread is created; handlers set later do not
                // reach existing threads.
                t.setUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());
                return t;
            }
        } );
    }

    /**
     * Setting this to true will run jobs on the same thread that queued them.
     *
     * @param eager is true to run sequentially instead of concurrently.
     */
    public static void setEager( boolean eager ) {
        BackgroundTasks.eager = eager;
    }

    public static synchronized BackgroundTasks getInstance() {
        if ( instance == null ) {
            instance = new BackgroundTasks();
        }
        return instance;
    }

    @SuppressWarnings("unused")
    public long getTasksStarted() {
        return this.tasksStarted.longValue();
    }

    @SuppressWarnings("unused")
    public long getTasksFinished() {
        return this.tasksFinished.longValue();
    }

    /**
     * Executes a background task on the thread pool, or on the calling thread when eager.
     *
     * @param command is one of the background task types to execute.
     */
    public static void execute( @NotNull BackgroundTask command ) {
        getInstance()._execute(command);
    }

    /**
     * In eager mode the delay is ignored and the task starts at once. Otherwise each call makes a
     * new Timer that calls start() after delay milliseconds, so the task is queued from the
     * timer's thread.
     */
    public static void schedule( @NotNull final BackgroundTask task, int delay ) {
        if ( eager ) {
            task.start();
        } else {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    task.start();
                }
            }, delay);
        }
    }

    private class TaskWrapper< E > extends FutureTask< E > {

        /**
         * Guards the finished counter so a task cancelled more than once is counted only once.
         */
        boolean isCancelled = false;

        public TaskWrapper(@NotNull Callable< E > callable) {
            super( callable );
        }

        @Override
        public boolean cancel( boolean mayInterruptIfRunning ) {
            // super.cancel returns false when the task has already completed or was already
            // cancelled, and then nothing is counted.
            if ( super.cancel( mayInterruptIfRunning ) ) {
                if ( ! isCancelled ) {
                    BackgroundTasks.this.tasksFinished.incrementAndGet();
                    isCancelled = true;
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private void _execute( @NotNull final BackgroundTask command ) {
        command.taskNumber = this.taskCounter.incrementAndGet();
        if ( ! command.quiet ) {
            trace.info( "Queued " + command );
        }
        //noinspection unchecked
        command.futureTask = new TaskWrapper<Object>(
            new Callable<Object>() {

                @Override
                @Nullable
                public Object call() throws Exception {
                    // Set before any other work, so done() can tell a task cancelled before it
                    // began from one cancelled while running.
                    command.didRun = true;
                    long t = System.currentTimeMillis();
                    String normalName = Thread.currentThread().getName();
                    // The pool thread takes the task's name while the task runs, and the finally
                    // block restores the old name even when the task throws.
                    Thread.currentThread().setName("BackgroundTasks-" + command.getName());
                    try {
                        if (!command.quiet) {
                            trace.info("Started " + command.toString());
                        }
                        try {
                            //noinspection unchecked
                            command.result = command.run();
                        } catch (Throwable e) {
                            // A failed task counts as finished, and the finished trace line is
                            // skipped. If neither handler exists, the AssertionError is captured
                            // by the FutureTask and comes back as an ExecutionException from
                            // get().
                            BackgroundTasks.this.tasksFinished.incrementAndGet();
                            if (command.getExceptionHandler() != null) {
                                command.getExceptionHandler().handleException(e);
                                return null;
                            } else if (Thread.getDefaultUncaughtExceptionHandler() != null) {
                                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                                return null;
                            } else {
                                AssertionError ae = new AssertionError("Exception thrown without an exception handler registered.");
                                ae.initCause(e);
                                throw ae;
                            }
                        }
                        long time = System.currentTimeMillis() - t;
                        // A quiet task with a threshold of 100 ms logs this line after running for
                        // 150 ms but not after 50 ms; a task that is not quiet always logs it.
                        if (!command.quiet || time >= command.getQuietThreshold()) {
                            trace.info("Finished " + command.toString() + " (" + time + " ms)");
                        }
                        BackgroundTasks.this.tasksFinished.incrementAndGet();
                        return command.result;
                    } finally {
                        Thread.currentThread().setName(normalName);
                    }
                }
            }
        ) {
            @Override
            protected void done() {
                super.done();
                // done() runs on normal completion and on cancellation. didCancelWithoutRunning
                // fires only when the cancel came before call() began.
                if ( isCancelled() ) {
                    if ( !command.didRun ) {
                        command.didCancelWithoutRunning();
                    }
                }
            }
        };
        // Counted when the task is queued, not when it begins running.
        this.tasksStarted.incrementAndGet();
        if ( eager ) {
            // In eager mode the task runs to completion here, before start() returns to its
            // caller.
            command.futureTask.run();
        } else {
            pool.execute(command.futureTask);
        }
    }

}
