package com.selsavio.cordage.config;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.util.CoreUtil;
import com.selsavio.cordage.util.Debug;
import com.selsavio.cordage.util.dbtypes.DBType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Settings load/save code. The settings are loaded as a plain Map and
 * turned into String constants as needed. Settings are saved
 * in a JSON file in the core library folder.
 */
public class FileSettings {

    final Logger log = Logger.getLogger(FileSettings.class);

    private static Logger trace = Logger.getLogger("trace");

    public static final String SETTINGS_FILE_NAME = "settings7.json";
    public static final String SITE_DEFAULTS_FILE_NAME = "site_defaults7.json";

    public static final String KEY_SAVED_BY_BUILD = "saved-by-build";

    @NotNull
    private final String settingsPath;

    @NotNull
    public String getSettingsPath() {
        return settingsPath;
    }

    /**
     * A null path falls back to the default settings file in the core library folder. That lookup
     * needs an application instance, and it happens only in that case.
     */
    public FileSettings(@Nullable String _settingsPath) {
        settingsPath = _settingsPath == null
                ? getDefaultSettingsFilePath()
                : _settingsPath;
    }

    public FileSettings() {
        this(null);
    }

    /**
     * The default file path to use.
     */
    @NotNull
    public String getDefaultSettingsFilePath() {
        final String coreLibraryFolder = ApplicationProvider.getInstance().getApplication().getCoreLibraryFolder();
        // A missing core library folder fails here with a NullPointerException, rather than
        // building a path that begins with "null".
        return Preconditions.checkNotNull(coreLibraryFolder) + File.separator + SETTINGS_FILE_NAME;
    }

    /**
     * The site defaults file path to use.
     */
    @NotNull
    public String getSiteDefaultsFilePath() {
        return ApplicationProvider.getInstance().getApplication().getCoreLibraryFolder()
                + File.separator + SITE_DEFAULTS_FILE_NAME;
    }

    @NotNull
    protected Map<String, Serializable> loadFromFiles() {
        Map<String, Serializable> result = new HashMap<>();
        // Site defaults go in first, so any key that is also in the settings file overrides them.
        result.putAll(loadSiteDefaults());
        result.putAll(loadSettings());
        return result;
    }

    @NotNull
    private Map<String, Serializable> loadSiteDefaults() {
        return loadFromFile(getSiteDefaultsFilePath());
    }

    /**
     * Loads settings from file, cleaning up temp files first. This way,
     * we will clean up after ourselves if that hasn't happened yet.
     */
    @NotNull
    private Map<String, Serializable> loadSettings() {
        // Cleanup runs before the effective file is chosen. If it renames the newest temp file,
        // that file is then read from the settings path.
        cleanupTempFiles();
        return loadFromFile(getEffectiveSettingsFile());
    }

    /**
     * Finds the highest version temp file. Deletes all old files and, if that
     * succeeded, renames the latest one to the default settings file name.
     */
    void cleanupTempFiles() {
        final List<File> tempFiles = getTempFilesSortedByVersion();
        if (tempFiles.isEmpty())
            return;

        // the highest version temp file is which we want to rename to the settings file
        final File highestVersionTempFile = tempFiles.get(tempFiles.size() - 1);

        // Taken out of the list so the delete below spares it.
        tempFiles.remove(highestVersionTempFile);
        final boolean allSuccessfullyRemoved = CoreUtil.deleteFilesQuietly(tempFiles);
        if (!allSuccessfullyRemoved)
            return;  // keep the temp files as they are rather than risk losing data

        try {
            // Once the rename succeeds, no temp files remain, and later loads read the settings
            // path directly.
            replaceSettingsFileWith(highestVersionTempFile);
        } catch (IOException e) {
            // ignored; the temp file remains the effective settings file
        }
    }

    @NotNull
    public String getEffectiveSettingsFile() {
        // Temp files are only renamed over the settings file after a save. While any exist, the
        // highest-numbered one is the latest data.
        final List<File> tempFiles = getTempFilesSortedByVersion();
        if (CollectionUtils.isNotEmpty(tempFiles)) {
            final String actualSettingsFile = tempFiles.get(tempFiles.size() - 1).getAbsolutePath();
            trace.info(String.format("Actual settings file is %s!", actualSettingsFile));
            return actualSettingsFile;
        }

        return getSettingsPath();
    }

    /**
     * Loads settings from file.
     */
    @NotNull
    protected Map<String, Serializable> loadFromFile(@NotNull final String source) {
        final File f = new File(source);
        if (!f.canRead()) {
            // An immutable empty map; callers copy it before adding entries.
            return Collections.emptyMap();
        }

        Map<String, Serializable> result = new HashMap<>();
        String jsonSource = null;
        try {
            jsonSource = CoreUtil.readStringFromFile(f.getAbsolutePath());
            result = settingsJsonToMap(new JSONObject(jsonSource));
        } catch (IOException e) {
            log.error("Could not read settings file " + source, e);
        } catch (JSONException e) {
            log.error("Could not parse settings file.", e);
            log.error("'''" + jsonSource + "'''");
        }
        // On a read or parse error, the error is logged and an empty map is returned, so loading
        // still completes.
        return result;
    }

    /**
     * Turns all values from the root into a map of internal properties.
     */
    @NotNull
    protected Map<String, Serializable> settingsJsonToMap(@NotNull final JSONObject root) {
        final HashMap<String, Serializable> result = new HashMap<>();
        final String[] names = JSONObject.getNames(root);
        if (names == null) {
            return result;  // empty JSON object
        }
        for (String key : names) {
            // A key that fails to convert is logged and skipped, and the remaining keys still
            // load.
            try {
                final FileSetting setting = FileSetting.fromExternalObject(key, root.get(key));
                // Stored under the internal name, which can differ from the JSON key.
                result.put(setting.getInternalName(), setting.getInternalValue());
            } catch (JSONException e) {
                log.warn(String.format("JSON key '%s' could not be read: " + e.getMessage(), key));
            } catch (IOException e) {
                log.warn(String.format("JSON key '%s' could not be read: " + e.getMessage(), key));
            }
        }
        if (trace.isDebugEnabled())
            trace.debug("Decoded map: " + Debug.dump(result));
        return result;
    }


    public void save(@NotNull final PreferencesBase p) throws IOException {
        final JSONObject root = asJson(p);
        saveJsonSettings(root);
    }


    /**
     * Writes the given settings, tagged with the build number, to a new temp
     * file and then cleans up the temp files.
     */
    public void saveJsonSettings(@NotNull final JSONObject settings) throws IOException {

        // write temp data
        final File tempFile = new File(getNextAvailableTempFilePath());
        // This changes the caller's object: any saved-by-build value already in it is overwritten.
        addBuildNumber(settings);
        // Writes always go to a fresh temp file; the settings file is replaced only by the rename
        // in cleanupTempFiles.
        CoreUtil.writeFile(tempFile, serializeJson(settings));

        // clean up old temp files
        cleanupTempFiles();
    }

    /**
     * Based on version numbers in the file name, finds out which file
     * name to use for writing our temp file.
     *
     * @return The file name of the first 'new' available file.
     */
    @NotNull
    String getNextAvailableTempFilePath() {
        // Starting from -1 makes the first temp file version 0, e.g. "settings7.json-0.new". With
        // versions 0 and 3 on disk, the next is 4.
        Integer highestExistingTempFileVersion = -1;

        final List<File> tempFiles = getTempFilesSortedByVersion();
        if (CollectionUtils.isNotEmpty(tempFiles)) {
            final File highestVersionTempFile = tempFiles.get(tempFiles.size() - 1);
            highestExistingTempFileVersion = getVersionFromTempFileName(highestVersionTempFile.getName());
        }

        return getSettingsPath() + "-" + (highestExistingTempFileVersion + 1) + ".new";
    }

    // settings7.json-1.new
    static final Pattern PATTERN_SETTINGS_TEMPFILE_NAME = Pattern.compile("settings7.json-(\\d*).new");

    /**
     * Returns the temp file name pattern for the file name of the settings path in use.
     */
    @NotNull
    private Pattern getTempFileNamePattern() {
        // Built from the actual settings file name, quoted, so a settings path other than the
        // default finds its own temp files.
        return Pattern.compile(Pattern.quote(new File(getSettingsPath()).getName()) + "-(\\d*).new");
    }

    /**
     * Returns the temp files sorted by version in ascending order.
     */
    @NotNull
    protected List<File> getTempFilesSortedByVersion() {
        final FileFilter filter = new RegexFileFilter(getTempFileNamePattern());

        final String folder = new File(getSettingsPath()).getParent();
        List<File> tempFiles = CoreUtil.listFiles(folder, filter);
        // Ordered by numeric version rather than by name, so version 10 sorts after 9 instead of
        // after 1.
        Collections.sort(tempFiles, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                final Integer version1 = getVersionFromTempFileName(o1.getName());
                final Integer version2 = getVersionFromTempFileName(o2.getName());
                return version1.compareTo(version2);
            }
        });
        return tempFiles;
    }

    @NotNull
    private Integer getVersionFromTempFileName(@NotNull final String tempFileName) {
        final Matcher matcher = getTempFileNamePattern().matcher(tempFileName);
        matcher.find();
        return Integer.parseInt(matcher.group(1));
    }

    private void addBuildNumber(final JSONObject settings) {
        try {
            settings.put(KEY_SAVED_BY_BUILD, ApplicationProvider.getInstance().getApplication().getNumericVersion());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the settings file with the new one. Deletes the old
     * settings file.
     */
    protected void replaceSettingsFileWith(@NotNull final File newSettingsFile) throws IOException {
        final File settingsFile = new File(getSettingsPath());

        if (CoreUtil.isWindows())
            settingsFile.delete();  // Windows doesn't allow rename where the target file exists

        // retry if the rename failed or the new file is still there
        if (!newSettingsFile.renameTo(settingsFile) || new File(newSettingsFile.getAbsolutePath()).exists()) {
            settingsFile.delete();

            // The second attempt comes after deleting the target on every platform, not only on
            // Windows.
            if (!newSettingsFile.renameTo(settingsFile)) {
                // it might be that the old settings file is still in use, so GC the VM to release all file handles
                System.gc();
                settingsFile.delete();
                // If this third attempt fails, the temp file stays and remains the effective
                // settings file on the next load.
                if (!newSettingsFile.renameTo(settingsFile))
                    throw new IOException("Unable to overwrite settings file.");
            }
        }
    }

    @NotNull
    private byte[] serializeJson(@NotNull final JSONObject settings) {
        try {
            // Two-space indentation; UTF-8 is a charset every JVM must support.
            return settings.toString(2).getBytes("UTF-8");
        } catch (JSONException e) {
            throw new RuntimeException("Unable to serialize settings.", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the app settings for which we need to store values.
     * Returns _only_ those keys for which there is no set default value, or the set default does not match the
     * current value.
     */
    protected JSONObject asJson(@NotNull final PreferencesBase p) {
        final JSONObject root = new JSONObject();
        for (String key : p.registry.keySet()) {

            FileSettingKey.createKeyFromInternalName(key);

            final Serializable value = p.registry.get(key);

            // Keys for which RegistryKey.valueOf returns null are always written.
            if (RegistryKey.valueOf(key) != null) {
                final Serializable def = RegistryKey.valueOf(key).DEFAULT_VALUE;

                // Only standard property types and DBType defaults are compared. Values of other
                // types are written even when they equal their default.
                if ((FileSetting.isStandardProperty(def.getClass()) || def instanceof DBType)
                        && Objects.equal(value, def)) {
                    continue;  // no need to store a value that equals its default
                }
            }

            // The key is lower-cased before it is mapped to its external name.
            insert(root, key.toLowerCase(), value);
        }

        return root;
    }


    private void insert(@NotNull final JSONObject root, final String key, final Serializable value) {
        // A value that fails to convert is logged and left out, so the rest of the settings still
        // save.
        final FileSetting setting = FileSetting.fromInternalValue(key, value);

        try {
            root.put(setting.getExternalName(), setting.getExternalValue());
        } catch (JSONException e) {
            log.error(String.format("Unable to serialize settings key '%s': %s", key, e.getMessage()), e);
        } catch (IOException e) {
            log.error(String.format("Unable to serialize settings key '%s': %s", key, e.getMessage()), e);
        }
    }

    /**
     * Returns a serialized representation of the given preferences.
     */
    @NotNull
    public byte[] getSerialized(@NotNull final PreferencesBase preferences) {
        return serializeJson(asJson(preferences));
    }

}
