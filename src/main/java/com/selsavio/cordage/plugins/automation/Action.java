package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.base.Task;

import org.jetbrains.annotations.Nullable;

/**
 * Actions that can be performed by automation. Actions can be
 * executed automatically or manually by the user.
 *
 * @see AutomationManager
 *
 */
public abstract class Action extends Task {

	/**
	 * AutomationManager sorts by ascending priority, so actions with the smallest value are
	 * triggered first. The gaps leave room for priorities in between.
	 */
	public static final long EARLY_ACTION_PRIORITY = 1024L;
	public static final long MIDDLE_ACTION_PRIORITY = 2048L;
	public static final long LATE_ACTION_PRIORITY = 4096L;

	// MARK: - ivars

	protected boolean enabled = true;

	// MARK: - Action methods

	/**
	 * The name of the Action to be displayed.
	 *
	 * @return The name
	 */
	@Override
	@Nullable
	public abstract String getName();

	/**
	 * The name of the Action to be displayed in the order menu.
	 *
	 * @return The name
	 */
	@Nullable
	public String getOrderMenuName() {
		return getName();
	}

	/**
	 * Returns whether the task of this Action is done.
	 *
	 * @return <code>true</code> if the Action is finished, <code>false</code> otherwise
	 */
	public boolean getFinished() {
		return isDone();
	}

	/**
	 * Manually invoked from the order window.
	 *
	 * @param ids The IDs to start with.
	 */
	public void startManually(long[] ids) {
		//Nothing to do.
	}

	/**
	 * Performs this action.
	 *
	 * @return Should be considered complete
	 */
	public abstract boolean perform();

	/**
	 * The result of perform is discarded and null is always returned, so the Task result carries
	 * no completion flag.
	 */
	@Override
	public Object call() throws Exception {
		perform();
		return null;
	}

	// MARK: - Users methods
	/**
	 * Allow automatic performance of the action
	 *
	 * @param enabled <code>true</code> to run the action automatically
	 */
	public void setAutomatic(boolean enabled) {
		// Changes only this action. AutomationPlugin.setAutomatic also stores the setting and
		// updates every action of the plugin.
		this.enabled = enabled;
	}

	/**
	 * Should this action run automatically?
	 *
	 * @return true if the action is enabled (the default), false otherwise
	 */
	public boolean isAutomatic() {
		return this.enabled;
	}

	// MARK: - Identification methods
	@Override
	@Nullable
	public String toString() {
		// May return null because getName is nullable.
		return getName();
	}

	/**
	 * Returns the priority of this action. Defaults to
	 * {@link #MIDDLE_ACTION_PRIORITY}.
	 *
	 * @return Priority for sorting
	 */
	public long getActionPriority() {
		return MIDDLE_ACTION_PRIORITY;
	}
}
