/*
 * Lazily creates one shared provider under a class-level lock in getInstance and holds a
 * replaceable CoreKeyHandler, which starts as a new CoreKeyHandler and stays until setKeyHandler
 * swaps it.
 */
package com.selsavio.cordage.registration;

import com.selsavio.cordage.config.CoreKeyHandler;

import org.jetbrains.annotations.NotNull;

public class KeyHandlerProvider {

    @NotNull
	private CoreKeyHandler keyHandler = new CoreKeyHandler();
    @NotNull
	protected static KeyHandlerProvider instance;

    @NotNull
	public static synchronized KeyHandlerProvider getInstance() {
		if (instance == null)
			instance = new KeyHandlerProvider();
		return instance;
	}
	
    @NotNull
	public CoreKeyHandler getKeyHandler() {
		return keyHandler;
	}

	public void setKeyHandler(@NotNull CoreKeyHandler keyHandler) {
		this.keyHandler = keyHandler;
	}

}
