/*
 * Builds a new print job thread on each request.
 */
package com.selsavio.cordage.printing;

import org.jetbrains.annotations.NotNull;

public class PrintJobThreadFactory {

	public @NotNull CorePrintJobThread makePrintJobThread(long[] printSet) {
		return new CorePrintJobThread();
	}
	
}
