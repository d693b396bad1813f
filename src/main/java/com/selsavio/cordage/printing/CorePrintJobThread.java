package com.selsavio.cordage.printing;

/**
 * A thread to handle printing jobs.
 */
public class CorePrintJobThread implements Runnable {
    @Override
    public void run() {
    }
}
