/*
 * Runs forever as the driver of the activity display. Each pass pulls new handles from the shared
 * queue into the current-activities vector. Then, under the vector's lock, it drops handles that
 * have finished fading out, steps the fade of the rest and fires the update callback. When nothing
 * is shown it blocks on take() and so stays idle. Otherwise it wakes every SLEEP_TIME ms and
 * polls, taking at most one new handle per pass.
 */
package com.selsavio.cordage.util;

import java.util.Iterator;
import java.util.Vector;

public class ActivityDisplayManagerUpdateThread extends Thread {

    private MemoryEfficientLinkedBlockingQueue<ActivityHandle> queue;
    private Vector<ActivityHandle> currentActivities;
    private Runnable updateCallback;
    private static int SLEEP_TIME = 50;
    
    public ActivityDisplayManagerUpdateThread(MemoryEfficientLinkedBlockingQueue<ActivityHandle> queue, 
                                    Vector<ActivityHandle> currentActivities) {
        this.queue = queue;
        this.currentActivities = currentActivities;
    }
    
    public void setUpdateCallback(Runnable updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public void run() {
        super.setName("ActivityDisplayThread");
        do {
            try {
                if (currentActivities.size() == 0) {
                    final ActivityHandle newActivity = queue.take();
                    if (newActivity != null) {
                        currentActivities.add(newActivity);
                    }
                } else {
                    // While activities are shown, this sleep sets the fade rate. With a 0.05 step
                    // per pass, a fade from 0 to 1 takes about 20 passes, roughly one second.
                    Thread.sleep(SLEEP_TIME);
                    final ActivityHandle newActivity = queue.poll();
                    if (newActivity != null) {
                        currentActivities.add(newActivity);
                    }
                }
            } catch (InterruptedException ex) {
            }
            
            synchronized (currentActivities) {
                if (currentActivities.size() > 0) {
                    final Iterator<ActivityHandle> actIter = currentActivities.iterator();
                    while (actIter.hasNext()) {
                        final ActivityHandle ah = actIter.next();
                        if (ah.isFinished()) {
                            
                            // these only occur after fading has finished
                            actIter.remove();
                            
                        } else {
                            
                            // fade 
                            ah.fade();
                        }
                    }
                    
                    // Fires once per pass whenever the vector was non-empty at the check,
                    // including a pass that just removed the last handle, so the display can clear
                    // it.
                    fireStateUpdated();
                }
            }
        } while (true);
    }
    
    private void fireStateUpdated() {
        if (updateCallback != null) {
            updateCallback.run();
        }
    }
}
