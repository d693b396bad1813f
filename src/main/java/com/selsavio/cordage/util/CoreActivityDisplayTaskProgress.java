/*
 * Runs a background task by calling its start() directly, passing any exception on.
 */
package com.selsavio.cordage.util;

import com.selsavio.cordage.base.BackgroundTask;

public class CoreActivityDisplayTaskProgress {

    public void executeTask(BackgroundTask task) throws Exception {
        task.start();
    }
    
}
