/*
 * Runs one background spool thread that takes queued order ids and submits each to a thread pool
 * as its own print job. The spool is a lazily created singleton that is rebuilt when its thread
 * has ended, and its constructor starts that thread. The pool is rebuilt whenever the
 * parallel-print preference changes.
 */
package com.selsavio.cordage.printing;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.notificationcenter.Notification;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.CallbackTarget;
import com.selsavio.cordage.util.MemoryEfficientLinkedBlockingQueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PrintSpool extends Thread {

	private static Logger log = Logger.getLogger(PrintSpool.class.getName());
	
	private static @Nullable ExecutorService threadPool = null;
	
	private static PrintSpool printThread = null;
	
	private MemoryEfficientLinkedBlockingQueue<Long> printQueue;
	
	protected boolean close;
	
	private PrintSpool() {
		printQueue = new MemoryEfficientLinkedBlockingQueue<Long>();
		close = false;
		initPool();
		NotificationCenter.defaultCenter().addObserver(this, "handlePreferenceChange", "PreferenceDidChangeNotification", null);
		start();
	}
	
	@CallbackTarget
	public void handlePreferenceChange(@NotNull Notification notification) {
		if (notification.getObject() == RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT) {
			initPool();
		}
	}
	
	private synchronized void initPool() {
		// shutdown stops the old pool from accepting work but lets jobs already submitted to it
		// finish.
		if (threadPool != null) threadPool.shutdown();
		int poolSize = Runtime.getRuntime().availableProcessors();
		// With 8 processors the pool has 8 threads, or 1 when parallel printing is disabled, so
		// orders then print one after another.
		if ((Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PARALLEL_PRINT)) poolSize = 1;
		Logger.getLogger("trace").info("Creating " + poolSize + " sized print pool...");
		threadPool = Executors.newFixedThreadPool(poolSize);
	}
	
	public static synchronized PrintSpool getInstance() {
		// A spool whose thread has ended is replaced, so addOrder reaches a freshly started loop.
		if (printThread == null || (! printThread.isAlive())) {
			printThread = new PrintSpool();
		}
		return printThread;
	}
	
	public void run() {
		Thread.currentThread().setName(this.getClass().getSimpleName());
		Logger.getLogger("trace").info("Starting print spool...");
		while (! close) {
			Long id = null;
			try {
				id = printQueue.take();
			} catch (InterruptedException e) {}
			if (id != null) {
				CorePrintJobThread printer = PrintJobThreadFactoryProvider.getInstance().getPrintJobThreadFactory().makePrintJobThread(new long[]{id});
				// Takes the same lock as initPool, so a job is not submitted while the pool is
				// being swapped.
				synchronized (this) {
					threadPool.execute(printer);
				}
			}
		}
	}
	
	public static void addOrder(long id) {
		getInstance()._addOrder(id);
	}
	
	public void _addOrder(long id) {
		try {
			printQueue.put(id);
		} catch (InterruptedException e) {
			// Should NEVER happen because queue is unbounded.
			throw new AssertionError("Unbounded put blocked and got interrupted.");
		}
	}
}
