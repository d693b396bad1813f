/*
 * Process-wide holder for the print job thread factory, created on the first getInstance call.
 * Replacing the factory with the setter changes which factory builds later print jobs.
 */
package com.selsavio.cordage.printing;

import org.jetbrains.annotations.NotNull;

public class PrintJobThreadFactoryProvider {

	private @NotNull PrintJobThreadFactory printJobThreadFactory = new PrintJobThreadFactory();
	
	protected static @NotNull PrintJobThreadFactoryProvider instance;
	
	public static synchronized @NotNull PrintJobThreadFactoryProvider getInstance() {
		if(instance == null) instance = new PrintJobThreadFactoryProvider();
		return instance;
	}

	public @NotNull PrintJobThreadFactory getPrintJobThreadFactory() {
		return printJobThreadFactory;
	}

	public void setPrintJobThreadFactory(@NotNull PrintJobThreadFactory printJobThreadFactory) {
		this.printJobThreadFactory = printJobThreadFactory;
	}
	
}
