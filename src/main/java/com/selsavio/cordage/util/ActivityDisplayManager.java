/*
 * Keeps one process-wide registry of on-screen activities. registerActivityStart wraps a message
 * in a new ActivityHandle and queues it. The ActivityDisplayManagerUpdateThread started by the
 * constructor moves queued handles into the shared currentActivities vector and advances their
 * fades. getCurrentActivities gives readers a snapshot of the activities currently shown.
 * setUpdateCallback installs a runnable that the update thread runs after each pass that had
 * activities.
 */
package com.selsavio.cordage.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ActivityDisplayManager {

    private static ActivityDisplayManager instance;
    private int lowestHandle = 0;
    
    /**
     * Each type carries the classpath path of its icon image, and several types share one path.
     */
    public static enum ActivityType {
        
        PRINTING("/com/selsavio/images/icons/Print30.png"),
        SHIPPING("/com/selsavio/images/icons/Globe30.png"),
        ORDER_UPDATE("/com/selsavio/images/icons/Globe30.png"),
        BACKGROUND_TASK("/com/selsavio/images/icons/Globe30.png");
        
        public final String iconSource;
        
        private ActivityType(String icon) {
            this.iconSource = icon;
        }
    }
    
    protected MemoryEfficientLinkedBlockingQueue<ActivityHandle> activitiesQueue;
    private final int MAX_ICONS = 4;
    private final Vector<ActivityHandle> currentActivities = new Vector<ActivityHandle>(MAX_ICONS);
    private final ActivityDisplayManagerUpdateThread activityUpdateThread;

    private ActivityDisplayManager() {
        activitiesQueue = new MemoryEfficientLinkedBlockingQueue<ActivityHandle>();
        activityUpdateThread = new ActivityDisplayManagerUpdateThread(activitiesQueue, currentActivities);
        activityUpdateThread.setPriority(Thread.MAX_PRIORITY);
        activityUpdateThread.start();
    }
    
    public void setUpdateCallback(Runnable updateCallback) {
        activityUpdateThread.setUpdateCallback(updateCallback);
    }

    public static ActivityDisplayManager getInstance() {
        if (instance == null) {
            instance = new ActivityDisplayManager();
        }
        return instance;
    }
    
    public List<ActivityHandle> getCurrentActivities() {
        synchronized (currentActivities) {
            // The copy is made under the vector's lock, which the update thread also holds while
            // pruning and fading, so callers get a snapshot that later passes will not change.
            return new ArrayList<ActivityHandle>(currentActivities);
        }
    }
    
    public ActivityHandle registerActivityStart(ActivityType type, String message) {
        ActivityHandle ah = new ActivityHandle(lowestHandle++, type, message);
        activitiesQueue.add(ah);
        return ah;
    }
}
