package com.selsavio.cordage.util;

import org.jetbrains.annotations.Nullable;

/**
 * Base class for long-running activities that must be shown to the user with a SProgressDialog.
 *
 * @deprecated use CoreTaskProgressHandler found through TaskProgressHandlerFactoryProvider
 */
@Deprecated
public abstract class SProgressThread extends Thread {
    /**
     * Upper bound in milliseconds on how long cancelAndWait polls before giving up.
     */
    private static final int CANCEL_TIMEOUT = 5000;

    @Nullable
    private CoreSProgressDialog progressListener = null;
    private boolean mustCancel = false;
    private boolean rollbackSuccess = false;
    private boolean acknowledgedCancel = false;
    public Object result;

    protected int workDone = 0;
    /**
     * -1 means the total is unknown. getPercentDone then divides by 1 instead of by a non-positive
     * number.
     */
    protected int totalWork = -1;

    /** constructor to set the SProgressThread name */
    public SProgressThread() {
        setName("progressThread-" + getClass().getSimpleName());
    }

    public int getTotalWork() {
        return totalWork;
    }
    public int getWorkDone() {
        return workDone;
    }
    public abstract String getWorkTask();

    /**
     * Subclasses override these defaults. The base class is never finished, never cancellable and
     * never hides its dialog.
     */
    public boolean getFinished() {
        return false;
    }

    public int getPercentDone() {
        // Example: 3 of 8 done gives floor(300 / 8.0) = 37. With totalWork -1, the divisor becomes
        // 1.
        double total = Math.max(1, getTotalWork());
        return (int)Math.floor(100 * getWorkDone() / total);
    }

    public void setProgressListener(CoreSProgressDialog spd) {
        this.progressListener = spd;
    }

    @Nullable
    public CoreSProgressDialog getProgressListener() {
        return progressListener;
    }

    /**
     * This is the correct way for the subclass to signal it's supervisor that any of the above
     * methods' return values may have changed.
     */
    protected void fireUpdateEvent() {
        // A thread without a listener updates nobody, and the call is then a no-op.
        if (getProgressListener() != null) {
            getProgressListener().refresh();
        }
    }

    /**
     * This is called by the SProgressDialog (a child of the launching thread). It could be called
     * by the application.
     *
     * Note that calling this does not immediately stop the work. It merely signals the subclass
     * that its subject has requested it to wrap up work as soon as possible. Cancellation will
     * not complete until the subject checks isCancelling()
     */
    public void cancel() {
        this.mustCancel = true;
    }


    /**
     * Notifies the SProgressThread that the subject wants it to cancel, then waits until it acknowledges,
     * or it times out.
     *
     * If it times out, it is possible that a new SProgressThread is running, clobbering shared resources
     * with your expired SProgressThread.
     *
     * Do not use this if there is any chance the progress thread could be stuck in a long wait in a non-interruptable call.
     *
     * @return true if SProgressThread acknowledged cancel.
     */
    public boolean cancelAndWait() {
        // Returns true as soon as the thread is no longer alive, acknowledged or not. A thread
        // that was never started also returns true at once. Interrupts during the sleep are
        // swallowed.
        cancel();

        int timer = 0;
        while (isAlive()) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
            }

            timer += 50;
            // The check is strictly greater, so it gives up after 101 sleeps of 50 ms (5050 ms).
            if (timer > CANCEL_TIMEOUT) {
                return false;
            }
        }
        return true;
    }

    public boolean isCancelling() {
        return mustCancel;
    }

    /**
     *
     * @return true if cancel was successful
     */
    public boolean wasCancelled() {
        // Requires both an acknowledgement from the subclass and that the thread has ended.
        return acknowledgedCancel && !isAlive();
    }

    /**
     * This is called by the subclass with the result of any rollback operation.
     */
    protected void setRollbackSuccess(boolean rollbackSuccess) {
        this.rollbackSuccess = rollbackSuccess;
    }

    /**
     * Subclasses call this when they have acknowledged the request to cancel.
     */
    protected void acknowledgeCancel() {
        acknowledgedCancel = true;
    }

    public boolean wasRolledBack() {
        return rollbackSuccess;
    }

    public boolean isCancelAllowed() {
        return false;
    }

    public boolean getHideProgressDialog() {
        return false;
    }
}
