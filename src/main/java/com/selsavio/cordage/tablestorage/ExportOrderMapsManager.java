package com.selsavio.cordage.tablestorage;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.mapwizard.GeneralMapManager;
import com.selsavio.cordage.notificationcenter.NotificationCenter;
import com.selsavio.cordage.util.CoreUtil;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExportOrderMapsManager extends GeneralMapManager<ExportOrderMap> {

	private static Logger log = Logger.getLogger(ExportOrderMapsManager.class);
	private static ExportOrderMapsManager instance;
	public static final String EXPMAPDIR = "Tracking Export Maps";

	public ExportOrderMapsManager() {
		super(EXPMAPDIR, new ExportOrderMapFormat());
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static ExportOrderMapsManager getInstance() {
		if (instance == null)
			instance = new ExportOrderMapsManager();
		return instance;
	}
	
	@Override
	protected boolean loadMaps() {
		// Maps from disk load first, then the built-in standard map is added and moved to index 0
		// so it always lists first.
		super.loadMaps();
		
		// init StandardExportOrderMap
		try {
			ExportOrderMap standardMap = ExportOrderMap.getStandardMap();
			addMap(standardMap);
			moveFirst(standardMap);
		} catch (Exception e) {
			// If the standard map cannot be built, the error is only logged and loading still
			// reports success.
			log.error(e, e);
		}

		// we're ready.  tell the world to refresh
		fireMapsChanged();

		return true;
	}

	/**
	 * Moves a map to the beginning.
	 *
	 * @param map     the map to move
	 */
	private void moveFirst(ExportOrderMap map) {
		// Removing before inserting keeps the map from being listed twice once it sits at index 0.
		maps.remove(map);
		maps.add(0, map);
	}

	public static String mapPath() {
		return CoreUtil.getOrCreateDirectory(ApplicationProvider.getInstance().getApplication().getCoreLibraryFolder(), EXPMAPDIR);
	}

	/**
	 * Returns the names of the maps of the given type
	 *
	 * @param odbcType true for ODBC maps, false for the others
	 * @return the map names
	 */
	@NotNull
	public ArrayList<String> getMaps(boolean odbcType) {
		ArrayList<String> names = new ArrayList<String>();
		for (ExportOrderMap map : getMaps()) {
			// The filter keeps the order of getMaps(), so a matching standard map stays first.
			if (map.isODBC() == odbcType)
				names.add(map.getName());
		}
		return names;
	}

	/**
	 * Finds a map by name.
	 *
	 * @param name the map name
	 * @return the map, or null if none has that name
	 */
	@Nullable
	public ExportOrderMap findMapByName(String name) {
		for (ExportOrderMap map : getMaps()) {
			// Names match exactly and case-sensitively, and the first match wins.
			if (map.getName().equals(name))
				return map;
		}
		return null;
	}

	public void deleteMapByName(String map) {
		// An unknown name passes null on to deleteMap.
		deleteMap(findMapByName(map));
	}

	@Override
	protected void fireMapsChanged() {
		super.fireMapsChanged();
		// A PluginDidReloadNotification is posted after the base listeners, with this manager as
		// sender.
		NotificationCenter.defaultCenter().postNotification("PluginDidReloadNotification", this);
	}
}
