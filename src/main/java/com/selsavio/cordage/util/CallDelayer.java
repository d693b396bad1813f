package com.selsavio.cordage.util;

import com.google.common.base.Preconditions;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Coalesces repeated callSoon() requests into a single run of the given call.
 * The call runs once collectTime milliseconds have passed since the latest request, but no later
 * than maximumDelay milliseconds after the first pending request. Calls never overlap.
 */
public class CallDelayer {

    /**
     * Lower bound on the retry delay while a call is still running, so the timer never spins at
     * zero delay.
     */
    private static final long MINIMUM_DELAY = 10;
    
    private final String name;
    
    private Runnable call;
    private Timer delayTimer;
    private int maximumDelay;
    private int collectTime;
    private boolean needCall = false;
    private boolean isInCall = false;
    private long collectUntil = 0;
    private long collectUntilMax = 0;
    
    public static class TimeProvider {
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }
        
        public @NotNull Timer createTimer(String name) {
            return new Timer("CallDelayer-" + name, true);
        }
    }
    
    /**
     * Shared by all instances. Replacing it changes the clock and timer for every CallDelayer.
     */
    public static @NotNull TimeProvider timeProvider = new TimeProvider();
    
    /**
     * Create a CallDelayer
     * @param name the name of user of this callDelayer -- helps when debugging
     * @param call the method to call
     * @param collectTime the number of milliseconds to coalesce updates into a single call. The call will
     * be delayed an additional collectTime after callSoon is called. It may also be delayed longer if
     * there is an ongoing call.
     * 
     * @param maximumDelay the most milliseconds a pending call may be delayed after the first request;
     * 0 makes callSoon call immediately.
     */
    public CallDelayer(@NotNull String name, @NotNull Runnable call, int collectTime, int maximumDelay) {
        this.name = Preconditions.checkNotNull(name);
        this.call = Preconditions.checkNotNull(call);
        this.collectTime = collectTime;
        this.maximumDelay = maximumDelay;
    }

    @CallbackTarget
    public synchronized void callSoon() {
        // With maximumDelay 0 there is no coalescing and no isInCall check. The call runs on the
        // caller's thread while this object's lock is held.
        if (maximumDelay == 0) {
            call();
            return;
        }
        long callTime = timeProvider.currentTimeMillis();
        // Only the first request of a batch sets the deadline. Later requests move collectUntil
        // but not collectUntilMax. With collectTime 100 and maximumDelay 500, requests every 50 ms
        // still give a call 500 ms after the first.
        if (!needCall) {
            collectUntilMax = callTime + maximumDelay;
        }

        // Mark a call as needed and keep collecting requests for collectTime before calling.
        collectUntil = callTime + collectTime;
        needCall = true;
        maybeCall();
    }

    private void maybeCall() {
        long nowTime = timeProvider.currentTimeMillis();
        long remainingTimeUntilCall = collectUntil - nowTime;
        // A negative maximumDelay skips this cap and leaves only collectTime.
        if (maximumDelay > 0) {
            remainingTimeUntilCall = Math.min(remainingTimeUntilCall, collectUntilMax - nowTime);
        }

        // The timer can be invoked any number of times.  We only want to actually execute it if:
        // 1. Something has triggered it and:
        // 2. It has been long enough since something invoked the timer (either when it was started or more recently)
        // 3. There isn't an ongoing call.
        synchronized (this) {
            // If no one has requested a call, don't call.
            if (!needCall) {
                return;
            }

            // If we're still in an ongoing call, push back the timedelta for another call if we need to further out.
            if (isInCall) {
                // While a call runs, the retry waits at least collectTime and at least 10 ms
                // instead of overlapping. With collectTime 0 it retries every 10 ms until the call
                // ends.
                remainingTimeUntilCall = Math.max(MINIMUM_DELAY, Math.max(collectTime, remainingTimeUntilCall));
            }
            // If the call isn't due yet, schedule a timer to check again when it is.
            if (remainingTimeUntilCall > 0) {
                // One daemon timer per instance, created on the first delay and then reused. Every
                // request that is not yet due schedules its own task; surplus tasks reschedule or
                // stop at the needCall check.
                if (delayTimer == null) {
                    delayTimer = timeProvider.createTimer(name);
                }

                delayTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            maybeCall();
                        } catch (Throwable t) {
							// Catching here keeps a failing call from ending the Timer thread,
							// which would cancel every later task.
							Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                        }
                    }
                }, remainingTimeUntilCall);

                return;
            }

            // Both flags change under the lock before the call runs. A request that arrives during
            // the call starts a new batch and waits for this call to end.
            needCall = false;
            isInCall = true;
        }
        // We're here only if there is no ongoing call.  Run the call now.
        call();
    }

    /**
     * isInCall is cleared in finally so a throwing call does not hold back later calls forever.
     */
    private void call() {
        Logger.getLogger("trace").debug("Calling " + call.toString());
        try {
            call.run();
        } finally {
            synchronized (this) {
                isInCall = false;
            }
        }
    }

    /**
     * True from a request until its call starts.
     */
    public boolean isTriggered() {
        return needCall;
    }
}
