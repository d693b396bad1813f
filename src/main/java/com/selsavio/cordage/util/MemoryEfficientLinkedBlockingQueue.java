package com.selsavio.cordage.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The blocking queue of the background worker threads.
 */
public class MemoryEfficientLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> {
}
