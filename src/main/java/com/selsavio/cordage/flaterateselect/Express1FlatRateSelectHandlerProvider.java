/*
 * Process-wide holder for the Express1FlatRateSelectHandler that FlatRateSelect's teaser rate
 * calls. The instance is created lazily under a class lock, and it starts with a no-op handler.
 */
package com.selsavio.cordage.flaterateselect;

import org.jetbrains.annotations.NotNull;

public class Express1FlatRateSelectHandlerProvider {

	/**
	 * Starts as a no-op so the getter has a handler to return before any setter call.
	 */
	@NotNull
	private Express1FlatRateSelectHandler express1FlatRateSelectHandler = new Express1FlatRateSelectHandler() {
		@Override
		public void openInMainShell() {
			// nothing by default
		}
	};

	@NotNull
	protected static Express1FlatRateSelectHandlerProvider instance;

	@NotNull
	public static synchronized Express1FlatRateSelectHandlerProvider getInstance() {
		if (instance == null)
			instance = new Express1FlatRateSelectHandlerProvider();
		return instance;
	}

	@NotNull
	public Express1FlatRateSelectHandler getExpress1FlatRateSelectHandler() {
		return this.express1FlatRateSelectHandler;
	}

	/**
	 * Replaces the handler for every later caller of the shared instance.
	 */
	public void setExpress1FlatRateSelectHandler(@NotNull Express1FlatRateSelectHandler express1FlatRateSelectHandler) {
		this.express1FlatRateSelectHandler = express1FlatRateSelectHandler;
	}
}
