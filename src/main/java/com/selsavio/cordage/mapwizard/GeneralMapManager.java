/*
 * Keeps an in-memory list of maps mirrored by ".rsmap" files in a directory under the
 * application's core library folder. MapsFs does all file access, and the injected RSMapFormat
 * turns file bytes into map objects. The list is filled lazily: getMaps, addMap and installMap run
 * loadMaps once, which parses every file it accepts. addMap writes through saveRSMap, deleteMap
 * removes the file, and installMap copies a loadable file in; each success updates the list and
 * notifies the single registered listener.
 */
package com.selsavio.cordage.mapwizard;

import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.util.CoreUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public class GeneralMapManager<RSMapType extends RSMap> {

    private static Logger log = Logger.getLogger(GeneralMapManager.class);
    private static Logger trace = Logger.getLogger("trace");
    protected final ArrayList<RSMapType> maps = new ArrayList<>();
    /**
     * Set at the start of loadMaps, so even a load that stops on a missing folder is not retried
     * by doInitialMapsLoadIfNeeded.
     */
    private boolean initialMapsLoadDone = false;
    public MapsFs mapsfs;
    @Nullable
    private MapsChangedListener mapsChangedListener;
    protected final String mapDirName;
    protected final RSMapFormat<RSMapType> mapFormat;

    protected GeneralMapManager(String mapDirName, RSMapFormat<RSMapType> mapFormat){
        this.mapDirName = mapDirName;
        this.mapFormat = mapFormat;
        mapsfs = new MapsFs(getMapPath());
    }

    // CALLBACK
    public interface MapsChangedListener {
        void mapsChanged();
    }

    /**
     * Only one listener is held, so a second call replaces the first.
     */
    public void addMapsChangedListener(MapsChangedListener mapsChangedListener) {
        this.mapsChangedListener = mapsChangedListener;
    }

    public void removeMapsChangedListener(MapsChangedListener mapsChangedListener) {
        this.mapsChangedListener = null;
    }

    // PATHS

    public String getMapPath() {
        return CoreUtil.getOrCreateDirectory(
                ApplicationProvider.getInstance().getApplication().getCoreLibraryFolder(),
                mapDirName);
    }

    /**
     * Returns true when at least one file parsed, and the listener is then notified once for the
     * whole pass.
     */
    protected boolean loadMaps() {
        boolean change = false;
        initialMapsLoadDone = true;

        if (!mapsfs.checkDir()) {
            log.error("Missing maps folder.");
            return false;
        }

        for (String filename : mapsfs.listFilenames()) {
            RSMapType newMap = loadRSMap(filename);
            if (newMap != null) {
                // Removing first means a map equal to one already listed, by RSMap.equals,
                // replaces it instead of being listed twice.
                maps.remove(newMap);
                maps.add(newMap);
                change = true;
            }
        }

        if (change)
            fireMapsChanged();
        return change;
    }

    protected void fireMapsChanged() {
        if (mapsChangedListener != null)
            mapsChangedListener.mapsChanged();
    }


    /**
     * Returns null when the name does not end with "rsmap" (checked ignoring case), the file is
     * unreadable, or parsing throws. A parse exception is logged, not rethrown. The format
     * receives the file's base name without extension as the map name.
     */
    protected RSMapType loadRSMap(String mapCandidate) {
        if (CoreUtil.endsWithIgnoreCase(mapCandidate, "rsmap")) {
            if (mapsfs.canRead(mapCandidate)) {
                RSMapType newMap = null;
                try {
                    byte[] data = mapsfs.readFile(mapCandidate);
                    newMap = mapFormat.loadMap(FilenameUtils.getBaseName(mapsfs.fullPath(mapCandidate)), data);
                } catch (Exception e) {
                    log.error(e, e);
                }
                return newMap;
            }
        }
        return null;
    }

    protected void saveRSMap(RSMap map, boolean overwrite) throws IOException, RSMapSaveException {

        if (!mapsfs.checkDir()) {
            log.error("Missing maps folder.");
            return;
        }

        String targetMapName = map.getName();
        // Conflict rule: another listed map already has this name, and it is not the map this one
        // was copied from (originalMap). Without overwrite this raises RSMapSaveException.
        // Example: renaming a copy to "Orders" while an unrelated "Orders" exists fails, but
        // saving a copy under its own original's name passes.
        RSMap existentMapWithThisName = mapForName(targetMapName);
        if (existentMapWithThisName != null) {
            if (map != existentMapWithThisName) {
                if (existentMapWithThisName != map.originalMap) {
                    // renaming map to other existing map
                    if (!overwrite) {
                        throw new RSMapSaveException(true);
                    }
                }
            }
        }

        String previousName = map.getName(); // in case we must change this
        String filename = filenameForMapName(map.getName());
        String fullpath = mapsfs.fullPath(filename);
        trace.debug("Writing map to " + fullpath);
        byte[] data;
        try {
            // A serialization failure is logged, and the save then ends without writing any file.
            data = map.getSerialized().getBytes("UTF8");
        } catch (JSONException e) {
            log.error(e, e);
            return;
        }

        mapsfs.writeFile(filename, data);

        // After a rename the old file is removed, unless both filenames resolve to the same file,
        // which would delete what was just written. The original is then dropped from the list and
        // the link to it cleared.
        if (map.hasDifferentOriginalMapName()) {
            // map name changed as result of this save
            String oldFilename = filenameForMapName(map.originalMap.getName());
            if (mapsfs.exists(oldFilename) && !Files.isSameFile(Paths.get(mapsfs.fullPath(oldFilename)), Paths.get(fullpath)))
                mapsfs.deleteFile(oldFilename);
            maps.remove(map.originalMap);
            map.originalMap = null;
        }

        map.setName(previousName);
    }



    public static String filenameForMapName(String mapName) {
        return CoreUtil.alphaNumeritate(mapName) + ".rsmap";
    }

    /**
     * Picks the lowest n from 1 for which "name-n" is unused, checking only the in-memory list.
     * Example: for "Base", with "Base-1" and "Base-2" listed, it returns "Base-3".
     */
    public String pickupNameForBuiltinMapCopy(RSMap map) {
        int counter = 1;
        String baseName = map.getName();
        while (mapForName((String.format("%s-%d", baseName, counter))) != null) {
            counter++;
        }
        String newMapName = String.format("%s-%d", baseName, counter);
        trace.debug("Generated new map name: " + newMapName + ".");
        return newMapName;
    }

    protected void deleteMapFile(RSMap map) throws IOException {
        if (!mapsfs.checkDir()) {
            log.error("Missing maps folder.");
            return;
        }

        // Uses the same naming rule as filenameForMapName, so it targets the file saveRSMap wrote
        // for the current name.
        String filename = CoreUtil.alphaNumeritate(map.getName()) + ".rsmap";
        String fullpath = mapsfs.fullPath(filename);
        // A missing file and a failed delete both surface as IOException, which deleteMap turns
        // into a false result.
        if (!mapsfs.exists(filename)) {
            log.error("Missing maps file " + fullpath);
            throw new IOException("Unable to find " + fullpath);
        } else if (!mapsfs.delete(filename)) {
            throw new IOException("Unable to delete " + fullpath);
        }
    }

    public List<RSMapType> getMaps() {
        doInitialMapsLoadIfNeeded();

        // Returns a copy, so callers cannot add or remove entries in the managed list.
        return new ArrayList<>(maps);
    }

    private void doInitialMapsLoadIfNeeded() {
        if (!initialMapsLoadDone) {
            loadMaps();
        }
    }

    /**
     * Exact, case-sensitive match, and the first listed map with that name wins.
     */
    public synchronized RSMap mapForName(String aName) {
        for (RSMap aCandidate : maps)
            if (aCandidate.getName().equals(aName))
                return aCandidate;
        return null;
    }

    public boolean deleteMap(RSMapType thisMap) {
        boolean foundAndRemoved;
        trace.debug("Deleting " + thisMap.debugString());
        // Builtin maps are only removed from the list. If deleting the file fails, the map is put
        // back at the end of the list and false is returned without notifying.
        if (maps.remove(thisMap)) {
            if (thisMap.isBuiltin) {
                // builtin maps have no file to delete
                foundAndRemoved = true;
            } else {
                try {
                    deleteMapFile(thisMap);
                    foundAndRemoved = true;
                } catch (IOException e) {
                    maps.add(thisMap);
                    foundAndRemoved = false;
                }
            }

        } else {
            foundAndRemoved = false;
        }

        if (foundAndRemoved) {
            fireMapsChanged();
        }

        return foundAndRemoved;
    }

    public void addMap(RSMapType map) throws IOException, RSMapSaveException {
        addMap(map, false);
    }

    public void addMap(RSMapType map, boolean overwrite) throws IOException, RSMapSaveException {

        // Loading comes before saving so that the name-conflict check in saveRSMap sees the maps
        // already on disk.
        doInitialMapsLoadIfNeeded();

        // Builtin maps are not written. A save failure propagates before the list changes.
        if (!map.isBuiltin)
            saveRSMap(map, overwrite);

        // delete any duplicate containing this map and then...
        maps.remove(map);
        maps.add(map);
        fireMapsChanged();
    }

    public boolean installMap(String filename) {
        doInitialMapsLoadIfNeeded();

        // The file is parsed first, so only files the format accepts are copied into the map
        // folder.
        RSMapType testLoad = loadRSMap(filename);
        if (testLoad == null) {
            log.error("Unable to load as map: '" + filename + "'.");
            return false;
        }

        // this file is loadable... so simply copy it over
        boolean copied = mapsfs.copyFileTo(filename, getMapPath());

        if (!copied) {
            return false;
        }

        // delete any duplicate containing this map and then...
        maps.remove(testLoad);
        maps.add(testLoad);
        fireMapsChanged();
        return true;
    }

}
