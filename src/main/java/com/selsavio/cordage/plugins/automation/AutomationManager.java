/*
 * Keeps the order actions registered directly and dispatches order-import, before-shipping,
 * after-shipping and settings-reload notifications to them. getOrderActions merges these with the
 * OrderActions offered by every loaded AutomationPlugin and sorts them by priority. Each shipping
 * or import handler rebuilds that list and triggers only the actions marked automatic, passing the
 * matching trigger and order ids. A settings reload deinitializes and then reinitializes each
 * automation plugin.
 */
package com.selsavio.cordage.plugins.automation;

import com.google.common.base.Preconditions;
import com.selsavio.cordage.notificationcenter.Notification;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.plugins.CorePluginManager;
import com.selsavio.cordage.plugins.Plugin;
import com.selsavio.cordage.util.CallbackTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Manages the automation plugins of truShip
 */
public class AutomationManager {

	private static AutomationManager instance;
	/**
	 * Holds only explicitly registered actions; plugin actions are gathered fresh in
	 * getOrderActions and are never stored here.
	 */
	@NotNull
	private final ArrayList<OrderAction> orderActions;

	private AutomationManager() {
		orderActions = new ArrayList<OrderAction>();
		// Observers are registered by method name, so each string must match a handler method
		// below; renaming a handler without updating it here breaks dispatch.
		NotificationCenter.defaultCenter().addObserver(this, "handleNewOrder", "NewOrdersInDefaultNamespaceNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "handleOrderWillShip", "OrderWillShipNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "handleOrderDidShip", "OrderDidShipNotification", null);
		NotificationCenter.defaultCenter().addObserver(this, "handleSettingsReload", "SettingsDidReloadNotification", null);
	}

	/**
	 * Retrieves and instantiates the <code>AutomationManager</code> singleton.
	 *
	 * @return The <code>AutomationManager</code> singleton
	 */
	public static synchronized AutomationManager getInstance() {
		// Creating a single instance means each observer is registered once; a second instance
		// would register again and trigger every action twice per notification.
		if (instance == null) {
			instance = new AutomationManager();
		}
		return instance;
	}

	/**
	 * Install an <code>OrderAction</code> into the set that has been
	 * registered.
	 *
	 * @param anAction <code>OrderAction</code> to register
	 */
	public void registerOrderAction(OrderAction anAction) {
		// Duplicates are accepted, and an action added twice is listed and triggered twice;
		// unregisterOrderAction removes only the first match.
		orderActions.add(anAction);
	}

	/**
	 * Uninstall an <code>OrderAction</code> from the set that has been
	 * registered into the <code>AutomationManager</code>.
	 *
	 * @param anAction <code>OrderAction</code> to unregister
	 * @return <code>true</code> if the action was registered
	 */
	public boolean unregisterOrderAction(OrderAction anAction) {
		return orderActions.remove(anAction);
	}

	/**
	 * Collects every AutomationPlugin from the plugin manager's iterator, skipping null entries,
	 * and builds a new list on each call.
	 */
	public static List<AutomationPlugin> getAutomationPlugins() {
		List<AutomationPlugin> automations = new ArrayList<AutomationPlugin>();

		for (Iterator<Plugin> pi = CorePluginManager.pluginIterator(); pi.hasNext();) {
			final Plugin p = pi.next();

			if (p == null) {
				continue;
			}

			if (p instanceof AutomationPlugin) {
				automations.add((AutomationPlugin) p);
			}
		}

		return automations;
	}

	/**
	 * @return A list of the registered and plugin-provided <code>OrderAction</code>s,
	 * sorted from lowest to highest action priority.
	 */
	public List<OrderAction> getOrderActions() {
		@SuppressWarnings("unchecked")
		ArrayList<OrderAction> r = (ArrayList<OrderAction>)orderActions.clone();

		List<AutomationPlugin> automators = getAutomationPlugins();

		for (AutomationPlugin plugin: automators) {
			for (Action action: plugin.getActions()) {
				// Only OrderAction instances are kept, since only those can be triggered by the
				// handlers below.
				if (action instanceof OrderAction)
					r.add((OrderAction)action);
			}
		}

		Collections.sort(r, new Comparator<OrderAction>() {
			@Override
			public int compare(OrderAction o1, OrderAction o2) {
				long l1 = o1.getActionPriority();
				long l2 = o2.getActionPriority();

				// Compares rather than subtracting, which avoids long overflow. The sort is
				// stable, so equal priorities keep registered-then-plugin order. For example,
				// priorities 4096, 1024 and 2048 come out as 1024, 2048, 4096: early, middle,
				// late.
				return l1 < l2 ? -1 : l1 > l2 ? 1 : 0;
			}
		});

		return r;
	}

	// Notification target
	@SuppressWarnings("unused")
	@CallbackTarget
	public void handleNewOrder(@NotNull Notification notification) {
		// An import notification must carry a long[] of ids; a null object makes checkNotNull
		// throw NullPointerException, and any other type throws ClassCastException.
		long[] ids = (long[])Preconditions.checkNotNull(notification.getObject());
		// The list is rebuilt for each notification, so plugins loaded after startup are included.
		for (OrderAction action: getOrderActions()) {
			if (action.isAutomatic()) action.trigger(AutomationTrigger.ON_ORDER_IMPORT, ids);
		}
	}

	@SuppressWarnings("unused")
	@CallbackTarget
	public void handleOrderWillShip(@NotNull Notification notification) {
		for (OrderAction action: getOrderActions()) {
			// Shipping notifications carry a single Long id, wrapped here in a one-element array
			// to match the trigger signature; a null object would throw NullPointerException on
			// unboxing.
			if (action.isAutomatic()) action.trigger(AutomationTrigger.BEFORE_SHIPPING, new long[] { (Long) notification.getObject() });
		}
	}

	@SuppressWarnings("unused")
	@CallbackTarget
	public void handleOrderDidShip(@NotNull Notification notification) {
		for (OrderAction action: getOrderActions()) {
			if (action.isAutomatic()) action.trigger(AutomationTrigger.AFTER_SHIPPING, new long[] { (Long) notification.getObject() });
		}
	}

	@SuppressWarnings("unused")
	@CallbackTarget
	public void handleSettingsReload() {
		// reinitialize all automation plugins
		for (Iterator<Plugin> pi = CorePluginManager.pluginIterator(); pi.hasNext();) {
			final Plugin p = pi.next();

			if (p == null) {
				continue;
			}

			if (p instanceof AutomationPlugin) {
				// Deinitializing first lets each plugin release its state before initialize
				// reapplies its stored automatic setting to every one of its actions.
				p.deinitialize();
				p.initialize();
			}
		}
	}
}
