package com.selsavio.cordage.updater;

import com.selsavio.orders.UpdateException;

/**
 * A task that checks whether an update is needed and performs it.
 */
public abstract class UpdateTask {
	
	/**
	 * @return true if this update is
	 * early stage.
	 */
	public boolean isEarlyStage() {
		// Defaults to false, and subclasses override it to opt in.
		return false;
	}
	
	/**
	 * @return true if this update is automatic.
	 */
	public boolean isAutomatic() {
		return false;
	}
	
	protected static final int TIMEOUT
		= 10000;
	
	/**
	 * Throws UpdateCheckException when the check cannot be completed, instead of answering true or
	 * false.
	 */
	public abstract boolean needUpdate()
		throws UpdateCheckException;
	
	public abstract void doUpdate(CoreUpdater updater)
		throws UpdateException;	
		
}
