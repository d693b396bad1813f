/*
 * Manages import maps stored under the "Import Maps" directory through one lazily created shared
 * instance. Adding a map also stores it as the selected import type in preferences. Every change
 * to the maps posts a plugin reload notification.
 */
package com.selsavio.cordage.plugins.ordermaps;

import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.mapwizard.GeneralMapManager;
import com.selsavio.cordage.mapwizard.RSMap;
import com.selsavio.cordage.mapwizard.RSMapSaveException;
import com.selsavio.cordage.notificationcenter.NotificationCenter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class OrderMapManager extends GeneralMapManager <OrderMap> {
	private static OrderMapManager global;
	private static final String MAPS_DIR_NAME = "Import Maps";

	public OrderMapManager() {
		super(MAPS_DIR_NAME, new OrderMapFormat());
	}

	public static synchronized OrderMapManager getInstance() {
		if (global == null) global = new OrderMapManager();
		return global;
	}

	public void addMap(OrderMap newMap) throws IOException, RSMapSaveException {
		super.addMap(newMap);
		saveMapSelection(newMap);
	}

	private void saveMapSelection(@NotNull OrderMap newMap) {
		// Every type other than CSV is labelled ODBC; a CSV map named Shop is stored as "[CSV]
		// Shop".
		String mapName = newMap.getSourceType() == RSMap.MapType.CSV ? "[CSV] " + newMap.getName() : "[ODBC] " + newMap.getName();
		Preferences.put(RegistryKey.ORDERS_PANEL_IMPORT_TYPE, mapName);
	}

	@Override
	protected void fireMapsChanged() {
		super.fireMapsChanged();

		// Posted after the base class has handled the change.
		NotificationCenter.defaultCenter().postNotification(
				"PluginDidReloadNotification",
				this);
	}
}
