/*
 * Keeps a lazily created singleton that holds the loaded MetaPlugin list and gives filtered views
 * of their plugin instances. Every static query first checks the singleton's loaded flag, then
 * walks its plugins list and skips entries whose getInstance is null. Shipping-module views move a
 * "Form Only" module to the front. createStandaloneInstance fills the list directly, and reset
 * drops the singleton.
 */
package com.selsavio.cordage.plugins;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CorePluginManager {

	private static Logger log = Logger.getLogger(CorePluginManager.class);
	private static Logger trace = Logger.getLogger("trace");

	public static final String PluginDidReloadNotification = "PluginDidReloadNotification";

	@NotNull
	public static Iterator<ShippingModule> shippingModuleIterator() {
		return getShippingModules().iterator();
	}

	protected final ArrayList<MetaPlugin> allPlugins = new ArrayList<>();
	protected final ArrayList<MetaPlugin> plugins = new ArrayList<>();
	protected final ArrayList<MetaPlugin> rejectedPlugins = new ArrayList<>();

	@Nullable
	protected static CorePluginManager instance = null;

	protected boolean loaded = false;

	/**
	 * The singleton is created with loaded already true. The second null check under the class
	 * lock keeps two threads that both saw null from building two managers.
	 */
	@NotNull
	public static CorePluginManager getInstance() {
		CorePluginManager r = instance;

		if (r == null) {
			synchronized (CorePluginManager.class) {
				if (instance == null) {
					instance = new CorePluginManager(true);
				}

				r = instance;
			}
		}

		return r;
	}

	protected CorePluginManager(boolean loaded) {
		this.loaded = loaded;
	}

	@Nullable
	public Plugin getPluginInstanceById(@NotNull String id) {
		return getPluginById(id);
	}

	/**
	 * Returns a new list of shipping modules in load order, except that the module offering the
	 * "Form Only" ship via is placed at index 0. For example, loading A, FormOnly and B gives
	 * FormOnly, A, B.
	 */
	@NotNull
	public static List<ShippingModule> getShippingModules() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}

		ArrayList<ShippingModule> iems = new ArrayList<>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		ShippingModule noneModule = null;
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof ShippingModule) {
				ShippingModule sm = (ShippingModule) p;
				if (sm.hasShipVia("Form Only")) {
					noneModule = sm;
				} else {
					iems.add(sm);
				}
			}
		}

		if (noneModule != null) {
			iems.add(0, noneModule);
		}

		return iems;
	}

	/**
	 * This follows the same ordering as getShippingModules but also keeps non-shipping plugins,
	 * and it reads the singleton rather than this object.
	 */
	public ArrayList<Plugin> getPlugins() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}

		ArrayList<Plugin> resultPlugins = new ArrayList<>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		Plugin noneModule = null;
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof ShippingModule) {
				ShippingModule sm = (ShippingModule) p;
				if (sm.hasShipVia("Form Only")) {
					noneModule = p;
				} else {
					resultPlugins.add(p);
				}
			} else {
				resultPlugins.add(p);
			}
		}
		if (noneModule != null) {
			resultPlugins.add(0, noneModule);
		}

		return resultPlugins;
	}

	@NotNull
	public static String getBuiltinPluginsFolder() {
		return "";
	}

	/**
	 * The plugins are installed into the shared singleton rather than a new manager, replacing its
	 * list and marking it loaded.
	 */
	@Nullable
	public static CorePluginManager createStandaloneInstance(MetaPlugin[] plugins) {
		CorePluginManager p = getInstance();

		p.loaded = true;

		p.plugins.clear();
		p.plugins.addAll(Arrays.asList(plugins));

		return p;
	}

	/**
	 * A linear search returns the first plugin whose debug name equals id. The names it visits are
	 * collected only for the trace message logged when nothing matches.
	 */
	@Nullable
	public static Plugin getPluginById(String id) {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}

		String debugNames = "";
		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			debugNames = debugNames + p.getDebugName() + "\n";
			if (p.getDebugName().equals(id)) {
				return p;
			}
		}
		trace.debug("Unable to find module " + id + " among " + debugNames);

		return null;
	}

	/**
	 * The iterator runs over a snapshot list, so removing through it does not change the manager's
	 * plugins.
	 */
	@NotNull
	public static Iterator<Plugin> pluginIterator() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}

		ArrayList<Plugin> plugins = new ArrayList<>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p != null) {
				plugins.add(p);
			}
		}

		return plugins.iterator();
	}

	@NotNull
	public static ArrayList<SecondaryLabelModule> getSecondaryLabelModules() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}

		ArrayList<SecondaryLabelModule> slmos = new ArrayList<>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof SecondaryLabelModule) {
				SecondaryLabelModule sm = (SecondaryLabelModule) p;
				slmos.add(sm);
			}
		}

		return slmos;
	}

	/**
	 * Clears the static reference so the next getInstance builds a fresh, empty, loaded manager.
	 * Callers holding the old manager keep it.
	 */
	public void reset() {
		instance = null;
	}

}
