package com.selsavio.cordage.plugins.automation;

import com.selsavio.cordage.plugins.Plugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for plugins that provide automation actions.
 */
public abstract class AutomationPlugin extends Plugin {

	/**
	 * Settings key under which the automatic flag is stored as the text of a boolean.
	 */
	public static final String PREF_IS_ENABLED = "IS_ENABLED";

	// MARK: - ivars
	@NotNull
	protected List<Action> actions;
	protected PropertyChangeSupport propertyChangeSupport;

	public AutomationPlugin() {
		actions = new ArrayList<Action>();
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Returns the live list, so callers that add to it change this plugin's actions.
	 */
	public List<Action> getActions() {
		return actions;
	}

	@Override
	public abstract String getName();

	/**
	 * Sets whether all actions of this automation are running in automatic
	 * mode.
	 *
	 * @param automatic <code>true</code> to run all actions automatically
	 */
	public void setAutomatic(boolean automatic) {
		// The old value is read before saving so the event carries both values. firePropertyChange
		// sends nothing when they are equal.
		boolean oldValue = isAutomatic();
		setSetting(PREF_IS_ENABLED, Boolean.toString(automatic));

		for (Action action : actions) {
			action.setAutomatic(automatic);
		}
		propertyChangeSupport.firePropertyChange(PREF_IS_ENABLED, oldValue, automatic);
	}

	/**
	 * Are all actions of this automation are running in automatic mode?
	 *
	 * @return <code>true</code> if all actions run in automatic mode,
	 * <code>false</code> otherwise (i.e. they run manually)
	 */
	public boolean isAutomatic() {
		// Boolean.valueOf gives false for null or any text other than true, ignoring case, so a
		// plugin with no stored setting runs manually.
		return Boolean.valueOf(getSetting(PREF_IS_ENABLED));
	}

	public abstract void save() throws AutomationException;

	/**
	 * Returns the help text of this automation plugin.
	 *
	 * @return Display help
	 */
	public abstract String getHelpText();

	@Override
	public boolean initialize() {
		// Copies the stored flag onto the actions before the superclass initializes. Actions added
		// after this keep their own flag until setAutomatic or the next initialize.
		for (Action action : actions) {
			action.setAutomatic(isAutomatic());
		}
		return super.initialize();
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void setViewSelection(String viewSelection) {
		// Default implementation does nothing
	}

	/**
	 * Displays the configuration window of this automation.
	 *
	 */
	public void displayConfigWindow() {
		// Default implementation does nothing
	}

}
