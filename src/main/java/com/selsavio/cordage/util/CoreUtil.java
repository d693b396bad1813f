/*
 * Groups stateless static helpers that the rest of the program calls directly: stream and resource
 * reading, file writing, HTML-style escaping, Java serialization with Base64, date parsing and
 * year capping, XPath extraction, JSON/collection conversion and small string utilities. The class
 * keeps no mutable state of its own. It reads three shared log4j loggers, the preferences
 * singleton for SQL quoting and the IP lookup URL, and the application singleton for developer
 * mode and the dump folder. Deserialization always goes through the nested
 * CordageObjectInputStream, which rewrites some class names before lookup. The long and Date
 * overloads of the year-capping helper both delegate to the DateTime overload.
 */
package com.selsavio.cordage.util;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.selsavio.cordage.base.ApplicationProvider;
import com.selsavio.cordage.base.CoreApplication;
import com.selsavio.cordage.config.CoreKeyHandler;
import com.selsavio.cordage.config.PreferencesProvider;
import com.selsavio.cordage.config.Preferences;
import com.selsavio.cordage.config.RegistryKey;
import com.selsavio.cordage.model.VisualEquivalence;
import com.selsavio.cordage.registration.KeyHandlerProvider;
import com.selsavio.cordage.util.dbtypes.DBString;
import com.selsavio.cordage.util.dbtypes.DBType;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CoreUtil {
    /**
     * General-purpose logger; several helpers below log swallowed parse and JSON errors here
     * instead of rethrowing them.
     */
    public static Logger log = Logger.getLogger(CoreUtil.class);
    /**
     * Named logger used for command echoes in copyFile and for the debug output of dump.
     */
    public static Logger trace = Logger.getLogger("trace");
    /**
     * Named logger that multiTock writes elapsed-time lines to, so timings can be routed
     * separately from general logging.
     */
    public static Logger timing = Logger.getLogger("timing");

    public static final boolean hereOrThere = false;

    /**
     * Loads a classpath resource relative to loaderClass as UTF-8 text; a missing resource or read
     * failure becomes an unchecked RuntimeException carrying only the path.
     */
    public static String readStringFromJar(Class loaderClass, String path) {
        try {
            return Resources.toString(Resources.getResource(loaderClass, path), Charsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Unable to load resource: " + path);
        }
    }

    @Nullable
    public static byte[] readBytesFromStream(@Nullable InputStream in, int bufferSize) throws IOException {
        if (in == null) return null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        int readBytes;
        // read returns -1 only at end of stream; a short read of fewer than bufferSize bytes just
        // continues the loop.
        while ((readBytes = in.read(buffer, 0, bufferSize)) != -1) {
            bout.write(buffer, 0, readBytes);
        }
        try {
            return bout.toByteArray();
        } finally {
            bout.close();
        }
    }
    
    @Nullable
    public static byte[] readBytesFromStream(InputStream in) throws IOException{
    	// Default 4096-byte chunk size for the overload above.
    	return readBytesFromStream(in, 4096);
    }

    @NotNull
    public static DBString escapeString(@NotNull DBString in) {
        if (in.isSet()) {
            return DBString.of(escapeString(in.toString()));
        }
        return DBString.of();
    }

    public static String escapeString(@NotNull String in) {
        // The ampersand must be replaced first. Otherwise the & inside the &lt;, &gt; and &quot;
        // entities added below would be escaped a second time. For example, "<" would end up as
        // "&amp;lt;".
        String result = in.replaceAll("&", "&amp;");
        result = result.replaceAll("<", "&lt;");
        result = result.replaceAll(">", "&gt;");
        result = result.replaceAll("\"", "&quot;");
        return result;
    }

    @NotNull
    public static <K, V> Map<K, V> map(@NotNull Object[] objects, Class<?> K, Class<?> V) {
        LinkedHashMap<K, V> m = new LinkedHashMap<K, V>();
        if (objects.length % 2 != 0) {
            throw new AssertionError("Objects count must be even");
        }
        for (int i = 0; i < objects.length; i += 2) {
            m.put((K) objects[i], (V) objects[i + 1]);
        }
        return m;
    }

    @NotNull
    public static Map<String, String> map(@NotNull String... strings) {
        return map(strings, String.class, String.class);
    }

    /**
     * Treats null as not set. Strings and DBStrings use DBString's own emptiness test, and any
     * other DBType counts as not set when isSet is false. Every other non-null object counts as
     * set.
     */
    public static boolean isNotSetOrEmpty(@Nullable Object object) {
        if (object == null) return true;
        if (object instanceof String) {
            return DBString.of((String) object).isEmpty();
        } else if (object instanceof DBString) {
            return ((DBString) object).isEmpty();
        } else if (object instanceof DBType) {
            return !((DBType) object).isSet();
        }
        return false;
    }

    /**
     * Returns the element of choices that equals candidate, using the choice's equals, and
     * otherwise def. Choices must hold no nulls, because equals is called on each one.
     */
    public static Object matchOrDefault(@NotNull Object[] choices, Object candidate, Object def) {
        for (Object choice : choices) {
            if (choice.equals(candidate)) {
                return choice;
            }
        }
        return def;
    }

    @NotNull
    public static String[] toString(@NotNull Object[] values) {
        Preconditions.checkNotNull(values);
        String[] r = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            r[i] = values[i] != null ? values[i].toString() : null;
        }
        return r;
    }

    @NotNull
    public static String serializeBase64(Serializable obj) throws IOException {
        byte[] oab = serialize(obj);
        return Base64.base64Encode(oab);
    }

    @Nullable
    public static Serializable deserializeBase64(@NotNull String serial) throws IOException {
        return deserialize(Base64.base64Decode(serial));
    }

    public static byte[] serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(ostream);
        oos.writeObject(obj);
        // Flushing the ObjectOutputStream pushes its buffered block data into ostream; without it,
        // toByteArray could return an incomplete stream.
        oos.flush();
        byte[] oab = ostream.toByteArray();
        ostream.close();
        return oab;
    }

    @Nullable
    public static Serializable deserialize(@Nullable byte[] serial) throws IOException {
        if (serial == null) return null;
        ByteArrayInputStream istream = null;
        try {
            istream = new ByteArrayInputStream(serial);
            ObjectInputStream ois = createObjectInputStream(istream);
            try {
                return (Serializable) ois.readObject();
            } catch (ClassNotFoundException e) {
                IOException ie = new IOException("Unable to deserialize.");
                ie.initCause(e);
                throw ie;
            }
        } finally {
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
					/* ignore */
                }
            }
        }
    }

    /**
     * The long is handled as seconds, not milliseconds: it is multiplied by 1000 before conversion
     * and divided by 1000 afterwards. Any sub-second part of the capped value is dropped. Zero is
     * returned at once, without conversion.
     */
    public static long reduceDateToYearIfNeeded(long timeMilis, int maxYear) {
        if (timeMilis == 0) return timeMilis;

        DateTime dateTime = new DateTime(timeMilis * 1000);
        DateTime reduced = reduceDateToYearIfNeeded(dateTime, maxYear);

        return reduced.getMillis() / 1000;
    }

    /**
     * Caps the year at maxYear while keeping month, day and time of day. The year is read and set
     * through a Calendar in the default time zone. Dates whose year is at or below maxYear come
     * back as the same object.
     */
    public static DateTime reduceDateToYearIfNeeded(DateTime dateTime, int maxYear) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateTime.getMillis());

        int year = date.get(Calendar.YEAR);
        if (year > maxYear) {
            // The Calendar is lenient by default, so a day that does not exist in the target year,
            // such as a leap day, rolls forward when the millis are recomputed.
            date.set(Calendar.YEAR, maxYear);
            return dateTime.withMillis(date.getTimeInMillis());
        } else {
            return dateTime;
        }
    }

    /**
     * Wraps the DateTime overload for java.util.Date, returning a new Date even when no change was
     * needed.
     */
    public static Date reduceDateToYearIfNeeded(Date date, int maxYear) {
        DateTime dateTime = new DateTime(date.getTime());
        DateTime reduced = reduceDateToYearIfNeeded(dateTime, maxYear);
        return new Date(reduced.getMillis());
    }

    /**
     * Same instance or both null counts as equal. When both sides implement VisualEquivalence
     * their own visual comparison decides. Otherwise plain equals applies, including when only one
     * side implements VisualEquivalence.
     */
    public static boolean visualEquals(@Nullable Object a, @Nullable Object b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a instanceof VisualEquivalence && b instanceof VisualEquivalence) {
            return ((VisualEquivalence) a).visualEquals((VisualEquivalence) b);
        }
        return a.equals(b);
    }

    public static ObjectInputStream createObjectInputStream(@NotNull InputStream inputStream) throws IOException {
        // Single point where deserialization chooses its stream class, so the class-name rewriting
        // below applies to every deserialize call.
        return new CordageObjectInputStream(inputStream);
    }

    public static byte[] readFileFromDisk(String path) throws IOException {
        return Files.toByteArray(new File(path));
    }

    @Nullable
    public static String truncate(@Nullable String string, int i) {
        if (string == null) return null;
        return string.substring(0, Math.min(i, string.length()));
    }

    @NotNull
    public static DBString getSingleXMLString(Node source, String path) {
        NodeList nl;
        try {
            nl = XPathAPI.selectNodeList(source, path);
        } catch (TransformerException e) {
            log.error(e, e);
            return DBString.of();
        }
        if (nl.getLength() != 1)
            return DBString.of();
        return DBString.of(nl.item(0).getNodeValue());
    }

    @NotNull
    public static String[] getXMLStrings(Node source, String path) {
        NodeList nl;
        try {
            nl = XPathAPI.selectNodeList(source, path);
        } catch (TransformerException e) {
            log.error(e, e);
            return new String[0];
        }
        String[] r = new String[nl.getLength()];
        for (int i = 0; i < nl.getLength(); i++) {
            r[i] = (nl.item(i).getNodeValue());
        }
        return r;
    }

    public static byte[] readFileFromJar(String path) {
        return readFileFromJar(CoreUtil.class, path);
    }

    /**
     * Same lookup as readStringFromJar but returns raw bytes, for binary resources.
     */
    public static byte[] readFileFromJar(Class loaderClass, String path) {
        try {
            return Resources.toByteArray(Resources.getResource(loaderClass, path));
        } catch (IOException e) {
            throw new RuntimeException("Unable to load resource: " + path);
        }
    }

    /**
     * Cuts at the last dot in the whole string, so "report.final.pdf" gives "report.final"; a
     * string with no dot comes back unchanged.
     */
    public static String baseOf(@NotNull String absolutePath) {
        int i = absolutePath.lastIndexOf(".");
        if (i == -1) {
            return absolutePath;
        }
        return absolutePath.substring(0, i);
    }

    /**
     * Counterpart of baseOf that keeps the dot, so "report.final.pdf" gives ".pdf" and baseOf plus
     * extensionOf rebuilds the input; with no dot it returns "".
     */
    public static String extensionOf(@NotNull String absolutePath) {
        int i = absolutePath.lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return absolutePath.substring(i);
    }

    /**
     * Copies by running the operating system's copy command as a separate process, chosen by
     * isWindows, and waits for it. A non-zero exit code becomes an IOException.
     */
    public static void copyFile(@NotNull File source, @NotNull File destination) throws IOException {
        String[] cmd;
        if (isWindows()) {
            cmd = new String[]{"cmd", "/c", "copy", source.getAbsolutePath(), destination.getAbsolutePath()};
        } else {
            cmd = new String[]{"/bin/cp", source.getAbsolutePath(), destination.getAbsolutePath()};
        }
        trace.info("Executing " + Debug.dump(cmd));
        Process process = Runtime.getRuntime().exec(cmd);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("Copy failed.");
            }
        } catch (InterruptedException e) {
			/* ignore */
        }
    }

    /**
     * The mkdirs result is ignored and existence is checked again instead. The directory therefore
     * also counts as ready if some other process created it in between. Returns the absolute path
     * of the directory.
     */
    public static String getOrCreateDirectory(@NotNull File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (!dir.exists()) {
            throw new RuntimeException("Unable to create name dir: " + dir.getAbsolutePath() + ". Please check that you have write access in the parent folder.");
        }
        return dir.getAbsolutePath();
    }

    public static String getOrCreateDirectory(String parentFolder, String name) {
        String dirName = parentFolder + File.separator + name;
        return getOrCreateDirectory(new File(dirName));
    }

    public static boolean endsWithIgnoreCase(@Nullable String haystack, @Nullable String needle) {
        // The length check keeps the substring start index from going negative. Example:
        // "Photo.JPG" with ".jpg" compares "JPG"-suffixed ".JPG" to ".jpg" ignoring case and
        // returns true.
        if (haystack == null || needle == null || haystack.length() < needle.length()) {
            return false;
        }
        String ending = haystack.substring(haystack.length() - needle.length());
        return ending.equalsIgnoreCase(needle);
    }

    @Nullable
    public static Date dateStandardFormat(String value) {
        return date("dd-MM-yyyy HH:mm:ss z", value);
    }

    @Nullable
    public static Date date(String format, String value) {
        try {
            return new SimpleDateFormat(format).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    @NotNull
    public static String joinSQLQuoted(@NotNull Object[] strings, String delimiter) {
        String quoteChar = PreferencesProvider.getInstance().getPreferences().getSqlQuoteChar();
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (Object s : strings) {
            if (!first) {
                buffer.append(delimiter);
            }
            if (s == null) {
                buffer.append("null");
            } else {
                buffer.append('\'').append(s.toString().replaceAll("'", quoteChar)).append('\'');
            }
            first = false;
        }
        return buffer.toString();
    }

    /**
     * Resolves class descriptors whose stored names no longer match loadable classes, so streams
     * serialized under other package names still read back.
     */
    static class CordageObjectInputStream extends ObjectInputStream {

        public CordageObjectInputStream(@NotNull InputStream in) throws IOException {
            super(in);
            enableResolveObject(true);
        }

        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            ObjectStreamClass clazz = super.readClassDescriptor();
            String className = clazz.getName();
            // Names under com.selsavio.util.DB are always mapped into the dbtypes package without
            // first trying the stored name.
            if (className.startsWith("com.selsavio.util.DB")) {
                return ObjectStreamClass.lookup(Class.forName(className.replace("com.selsavio.util", "com.selsavio.cordage.util.dbtypes")));
            } else {
                // Any other name is kept when it loads; only when loading fails is "com.selsavio"
                // rewritten to "com.selsavio.cordage", and a failure there propagates as
                // ClassNotFoundException.
                try {
                    Class.forName(className);
                    return clazz;
                } catch (ClassNotFoundException e) {
                    return ObjectStreamClass.lookup(Class.forName(className.replace("com.selsavio", "com.selsavio.cordage")));
                }
            }
        }
    }

    /**
     * Sets a field by name through reflection, searching the target's class and then each
     * superclass in turn, so private and inherited fields are found and the most-derived
     * declaration wins.
     */
    public static void setAttr(@NotNull Object target, String property, Object value) {
        try {
            Class clz = target.getClass();
            Field field = null;
            while (clz != null && field == null) {
                try {
                    field = clz.getDeclaredField(property);
                } catch (Exception e) {
                    /* ignore */
                }
                clz = clz.getSuperclass();
            }
            // NoSuchFieldError is an Error, not an Exception, so it escapes the catch below
            // unwrapped; type mismatches and access failures from Field.set arrive wrapped in
            // IllegalArgumentException.
            if (field == null) throw new NoSuchFieldError(property);
            boolean wasAccessible = field.isAccessible();
            if (!wasAccessible) {
                field.setAccessible(true);
            }
            field.set(target, value);
            // Accessibility is restored only when it was off before, leaving the field as the
            // caller found it after a successful set.
            if (!wasAccessible) {
                field.setAccessible(false);
            }
        } catch (Exception e) {
            IllegalArgumentException ie = new IllegalArgumentException("Unable to set the property.");
            ie.initCause(e);
            throw ie;
        }
    }

    @Deprecated
    @NotNull
    public static String join(@NotNull Collection s, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        Iterator iter = s.iterator();
        while (iter.hasNext()) {
            buffer.append(iter.next());
            if (iter.hasNext()) {
                buffer.append(delimiter);
            }
        }
        return buffer.toString();
    }

    /**
     * Strips everything but ASCII letters and digits, and spaces when requested, so "Café 42!"
     * gives "Caf42", or "Caf 42" with spaces kept.
     */
    public static String alphaNumeritate(@NotNull String in, boolean spaces) {
        if (spaces) {
            return in.replaceAll("[^a-zA-Z0-9 ]", "");
        }
        return in.replaceAll("[^a-zA-Z0-9]", "");
    }

    public static String alphaNumeritate(@NotNull String in) {
        return alphaNumeritate(in, false);
    }

    public static void multiTock(long t, String prefix) {
        multiTock(t, 0, prefix);
    }

    /**
     * t must be a start time taken from System.currentTimeMillis. Only elapsed times strictly
     * above threshold are logged. With threshold 0, a 12 ms run logs "prefix: 12ms." and a 0 ms
     * run logs nothing.
     */
    public static void multiTock(long t, int threshold, String prefix) {
        long dt = System.currentTimeMillis() - t;
        if (dt <= threshold) {
            return;
        }
        String logLine = prefix + ": " + dt + "ms.";
        timing.info(logLine);
    }

    @NotNull
    public static DateTime dateTime(@NotNull String pattern, @NotNull String value) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(pattern);
        return dateTime(formatter, value);
    }

    @NotNull
    public static DateTime dateTime(@NotNull DateTimeFormatter formatter, @NotNull String value) {
        // Only the first "GMT" is turned into a numeric offset so that offset-style patterns can
        // parse it; a mismatch with the pattern makes Joda throw IllegalArgumentException.
        String valueToParse = value.replaceFirst("GMT", "+00:00");
        return formatter.parseDateTime(valueToParse);
    }


    @NotNull
    public static HashMap<String, Object> jsonObjectToMap(@Nullable JSONObject json) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (json == null) return map;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                map.put(key, json.get(key));
            } catch (JSONException e) {
                log.error(e, e);
            }
        }
        return map;
    }

    /**
     * Compares with == rather than equals, so an equal but distinct object is not found; returns
     * -1 when absent.
     */
    public static int indexOfObjectIdentical(@NotNull List<?> aList, Object anObject) {
        int size = aList.size();

        for (int i = 0; i < size; i++) {
            if (aList.get(i) == anObject) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rewrites in by substituting mapped strings. At each position the rows of map are tried in
     * array order, the first whose key starts there wins, and its replacement is emitted. With
     * rows {"ab","X"} then {"a","Y"}, "aab" becomes "YX". With the rows swapped it becomes "YYb".
     */
    @NotNull
    public static String stringMap(@NotNull String in, @NotNull String[][] map) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < in.length(); i++) {
            boolean found = false;
            for (String[] m : map) {
                // An empty key would match at every position, so it is skipped.
                if (m[0].length() == 0)
                    continue;
                if (!in.substring(i).startsWith(m[0]))
                    continue;

                r.append(m[1]);
                int l = m[0].length();
                if (l > 1) {
                    // Advances past the rest of the matched key; the loop's own i++ covers the
                    // first character.
                    i += l - 1;
                }
                found = true;
                break;
            }
            // no mapping matched at this position, so copy the character unchanged
            if (!found) {
                r.append(in.substring(i, (i + 1)));
            }
        }
        return r.toString();
    }

    /**
     * Removing through the iterator avoids ConcurrentModificationException; the map must support
     * removal.
     */
    public static void removeNullValues(@NotNull Map map) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null) {
                it.remove();
            }
        }
    }

    public static boolean isWindows() {
        // Matches any os.name containing "WINDOWS" ignoring case, which drives the command choice
        // in copyFile.
        return (System.getProperty("os.name").toUpperCase().contains("WINDOWS"));
    }

    public static boolean deleteFilesQuietly(List<File> tempFiles) {
        boolean allDeletedSuccessfully = true;

        for (File tempFile : tempFiles) {
            // The non-short-circuit &= still attempts every file after a failure; the result is
            // true only if every delete succeeded.
            allDeletedSuccessfully &= FileUtils.deleteQuietly(tempFile);
        }

        return allDeletedSuccessfully;
    }

    @NotNull
    public static String readStringFromFile(String path) throws IOException {
        return Files.toString(new File(path), Charsets.UTF_8);
    }

    public static void writeFile(String path, byte[] contents) throws IOException {
        writeFile(new File(path), contents);
    }

    /**
     * Creates or truncates the file. The flush and close in finally run even when the write fails,
     * and the write's exception still propagates.
     */
    public static void writeFile(File path, byte[] contents) throws IOException {
        FileOutputStream os = new FileOutputStream(path);
        try {
            os.write(contents);
        } finally {
            os.flush();
            os.close();
        }
    }

    @NotNull
    public static List<File> listFiles(String folder, FileFilter filter) {
        // File.listFiles returns null when the path is not a readable directory, and that case is
        // turned into an exception. An empty directory gives an empty list.
        File[] filesFound = new File(folder).listFiles(filter);

        if (filesFound == null) {
            throw new IllegalStateException(String.format("File.listFiles() returned null for folder: %s!", folder));
        } else {
            return Lists.newArrayList(filesFound);
        }
    }

    /**
     * Reverses encode step by step: Base64-decodes, passes the bytes to the key handler's decrypt,
     * and builds a String in the platform default charset. Null input gives null.
     */
    @Nullable
    public static String decode(@Nullable String encrypted) {
        if (encrypted == null) {
            return null;
        }
        KeyHandlerProvider.getInstance().getKeyHandler();
        return new String(CoreKeyHandler.bogoDecrypt(Base64.base64Decode(encrypted)));
    }

    @NotNull
    public static String encode(@NotNull String unencrypted) {
        KeyHandlerProvider.getInstance().getKeyHandler();
        // Uses the platform default charset for the bytes, matching the charset that decode uses
        // to rebuild the String.
        return Base64.base64Encode(CoreKeyHandler.bogoEncrypt(unencrypted.getBytes()));
    }

    @NotNull
    public static ArrayList<Object> jsonArrayToList(@Nullable JSONArray json) {
        ArrayList<Object> list = new ArrayList<Object>();
        if (json == null) return list;

        for (int i = 0; i < json.length(); i++) {
            try {
                list.add(json.get(i));
            } catch (JSONException e) {
                log.error(e, e);
            }
        }
        return list;
    }

    @NotNull
    public static JSONArray listToJsonArray(@NotNull List list) {
        JSONArray jsonArray = new JSONArray();
        for (Object value : list) {
            jsonArray.put(value);
        }
        return jsonArray;
    }

    @NotNull
    public static Object objectToJson(@NotNull Object object) throws JSONException {
        if (object instanceof Map) {
            return mapToJsonObject((Map) object);
        } else if (object instanceof List) {
            return listToJsonArray((List) object);
        } else {
            return object;
        }
    }

    @NotNull
    public static JSONObject mapToJsonObject(@NotNull Map map) {
        JSONObject jsonObject = new JSONObject();
        for (Object key : map.keySet()) {
            try {
                jsonObject.put(key.toString(), objectToJson(map.get(key)));
            } catch (JSONException e) {
                log.error(e, e);
            }
        }
        return jsonObject;
    }

    /**
     * Walks from location up through each parent and compares absolute paths ignoring case. For
     * example, /a/b/c.txt checked against /a compares /a/b/c.txt, /a/b and then /a, and returns
     * true. A folder also counts as inside itself.
     */
    public static boolean isFileIn(@NotNull File location, @NotNull File folder) {
        String curDir = location.getAbsolutePath();
        while (curDir != null) {
            if (folder.getAbsolutePath().equalsIgnoreCase(curDir)) {
                return true;
            }
            curDir = new File(curDir).getParent();
        }
        return false;
    }

    public static boolean stringMatch(@NotNull String string, @NotNull String[] comparees) {
        for (String comparee : comparees) {
            if (string.equalsIgnoreCase(comparee)) {
                return true;
            }
        }
        return false;
    }

    public static void saveFileFromBytes(String path, byte[] data) {
        saveFileFromBytes(new File(path), data);
    }

    /**
     * Failures are printed to standard error and not thrown, so callers cannot tell whether the
     * write succeeded.
     */
    public static void saveFileFromBytes(File target, byte[] data) {
        try {
            FileOutputStream bout = new FileOutputStream(target);
            bout.write(data);
            bout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    public static long[] toLong(@NotNull List<Long> arrayList) {
        long[] r = new long[arrayList.size()];
        for (int i = 0; i < r.length; i++) {
            r[i] = arrayList.get(i);
        }
        return r;
    }

    /**
     * Logs the contents at debug level when enabled. In developer mode it also writes
     * contents.toString() to a fresh timestamped file in the dumps folder.
     */
    public static void dump(String fileNameSuffix, Object contents) {
        if (trace.isDebugEnabled()) {
            trace.debug(String.format("Dumping data with suffix '%s':", fileNameSuffix));
            trace.debug(contents);
        }

        ApplicationProvider.getInstance().getApplication();
        if (CoreApplication.isDeveloper()) {
            saveFileFromBytes(dumpLogFileName(fileNameSuffix), contents.toString().getBytes());
        }
    }

    /**
     * Uses a "dumps" subfolder of the application's log dump folder, creating it if needed and
     * failing when it still does not exist.
     */
    public static String getLogDumpsFolder() {
        File dumpsDir = new File(ApplicationProvider.getInstance().getApplication().getLogDumpFolder() + File.separator + "dumps");
        if (!dumpsDir.exists()) {
            dumpsDir.mkdirs();
        }
        if (!dumpsDir.exists()) {
            throw new RuntimeException("Unable to locate or create Log dumps folder.");
        }
        return dumpsDir.getAbsolutePath();
    }

    @NotNull
    public static String dumpLogFileName(String fileNameSuffix) {
        // The single S gives milliseconds without padding. Two dumps with the same suffix in the
        // same millisecond share one file name.
        String time = (new SimpleDateFormat("yyyyMMdd-HHmmssS")).format(new Date());
        String file = time + "-" + fileNameSuffix;
        return getLogDumpsFolder() + File.separator + file;
    }

    /**
     * Replaces every Unicode punctuation character except &, #, backslash and slash with a space,
     * then collapses whitespace runs, so "a,b--c/d" gives "a b c/d"; leading and trailing spaces
     * are not trimmed.
     */
    public static String replacePunctuation(String in) {
        in = in.replaceAll("[\\p{P}&&[^&#\\\\/]]", " ");
        return in.replaceAll("\\s+", " ");
    }

    @NotNull
    public static String generateUniqueId() {
        // Shifting the millisecond clock left by 76 bits leaves the low 76 bits free for the
        // random part, so the two fields never overlap in the OR below.
        BigInteger timeBits =
                new BigInteger(String.valueOf(System.currentTimeMillis()))
                        .shiftLeft(76);
        BigInteger randomBits =
                new BigInteger(76, new Random());
        BigInteger r =
                timeBits.or(randomBits);
        // Left-pads the encoded value with '0' to at least 24 characters; a longer encoding is
        // returned unchanged.
        return rjust(Hexahexacontadecimal.encodeBigInt(r), 24, '0');
    }

    @NotNull
    public static String rjust(@NotNull String src, int width, char chr) {
        StringBuilder sb = new StringBuilder();
        int length = src.length();
        while (length++ < width) {
            sb.append(chr);
        }
        sb.append(src);
        return sb.toString();
    }

    /**
     * Uses the configured check URL, or a built-in default when the setting is empty, and returns
     * the first line of the response. A close failure is only logged.
     */
    public static String getMyExternalIP() throws IOException {
        String checkIpUrl = (String) Preferences.get(RegistryKey.CHECK_IP_URL);
        URL amazonUrl = new URL(checkIpUrl.isEmpty() ? "http://checkip.amazonaws.com" : checkIpUrl);
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(
                    amazonUrl.openStream()));
            return in.readLine();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.warn(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * getResourceAsStream returns null for a missing resource rather than throwing, so callers
     * must check for null; the caller also owns and closes the stream.
     */
    public static InputStream readInputStreamFromJar(@NotNull Class loaderClass, String path) {
        try {
            InputStream in = loaderClass.getResourceAsStream(path);
            return in;
        } catch (Exception e) {
            throw new RuntimeException("Unable to load resource: " + path, e);
        }
    }

    @NotNull
    public static String getFileSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    @NotNull
    public static ArrayList<Long> toLong(@NotNull long[] array) {
        ArrayList<Long> r = new ArrayList<Long>(array.length);
        for (long id : array) {
            r.add(id);
        }
        return r;
    }

    public static boolean isEqualAllowingNull(@Nullable Object emptyValue, Object value) {
        // Uses equals when emptyValue is set; when it is null, only a null value matches.
        return emptyValue != null ? emptyValue.equals(value) : emptyValue == value;
    }

    public static DateFormat getDateFormatForEditor() {
        // Short date style in the default locale, so the pattern depends on the machine's locale
        // settings.
        return DateFormat.getDateInstance(DateFormat.SHORT);
    }

    @NotNull
    public static String join(@NotNull long[] strings, String delimiter) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            if (i != 0) {
                buffer.append(delimiter);
            }
            buffer.append(strings[i]);
        }
        return buffer.toString();
    }

    /**
     * Null gives 0 and Long is narrowed by a cast that keeps only its low 32 bits. Any other type
     * is parsed from its toString, which throws NumberFormatException for non-numeric text.
     */
    public static int intValueOf(@Nullable Object object) {
        if (object == null) return 0;

        if (object instanceof Long) {
            return (int) (long) (Long) object;
        } else if (object instanceof Integer) {
            return (Integer) object;
        } else {
            return Integer.valueOf(object.toString());
        }
    }

    /**
     * Finds the value whose toString equals value exactly, case included. Null or no match falls
     * back to the first entry, and an empty values array is rejected.
     */
    public static Object enumMatch(@Nullable String value, @NotNull Object[] values) {
        if (values.length == 0)
            throw new IllegalArgumentException("No values to match against.");

        if (value == null) return values[0];

        for (Object otherValue : values) {
            if (value.equals(otherValue.toString())) {
                return otherValue;
            }
        }
        return values[0];
    }

    @NotNull
    public static String constantStringToCamelCase(@NotNull String aConstant) {
        StringBuilder sb = new StringBuilder(aConstant.length());
        for (String piece : aConstant.split("_")) {
            if (piece.length() > 1) {
                sb.append(piece.charAt(0)).append(piece.substring(1).toLowerCase());
            } else {
                sb.append(piece);
            }
            sb.append(" ");
        }
        // Drops the trailing space that the loop appends after the last piece.
        sb.deleteCharAt(sb.length() - 1);

        if (sb.length() == 0) return "<not set>";

        return sb.toString();
    }

    /**
     * Enum.valueOf needs the exact constant name; null or an unknown name both give defValue.
     */
    public static <T extends Enum<T>> T match(Class<T> enumType, @Nullable String name, T defValue) {
        try {
            return name != null ? Enum.valueOf(enumType, name) : defValue;
        } catch (IllegalArgumentException ia) {
            return defValue;
        }
    }

    /**
     * Parses one or two space-separated English number words ignoring case: "twelve" gives 12,
     * "forty" gives 40 and "twenty one" gives 20 + 1 = 21. Unknown words count as 0 and three or
     * more words give -1.
     */
    public static int convertWordToNumber(@NotNull String number) {
        String[] num = number.split(" ");
        String[] numNames = {"zero", "one", "two", "three", "four", "five", "six",
                "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen",
                "sixteen", "seventeen", "eighteen", "nineteen",};
        String[] tensNames = {"", "ten", "twenty", "thirty", "forty", "fifty", "sixty",
                "seventy", "eighty", "ninety",};
        int ret = 0;
        switch (num.length) {
            case 0: {
                ret = 0;
                break;
            }
            case 1: {
                for (int i = 0; i < numNames.length; i++) {
                    if (numNames[i].equalsIgnoreCase(num[0])) {
                        ret = i;
                        break;
                    }
                }
                // A zero result means no unit word matched, or "zero" itself, so the tens table is
                // tried next; "zero" is not in that table and stays 0.
                if (ret == 0) {
                    for (int i = 0; i < tensNames.length; i++) {
                        if (tensNames[i].equalsIgnoreCase(num[0])) {
                            ret = i * 10;
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                for (int i = 0; i < tensNames.length; i++) {
                    if (tensNames[i].equalsIgnoreCase(num[0])) {
                        ret = i * 10;
                        break;
                    }
                }
                // The second word is converted recursively as a single word, so "twenty twelve"
                // would yield 32.
                ret += convertWordToNumber(num[1]);
                break;
            }
            default: {
                ret = -1;
                break;
            }
        }
        return ret;
    }

    @NotNull
    public static String dateAsString(@NotNull String format, @NotNull Date value) {
        // A null date is rejected by checkNotNull before formatting; a new formatter is built on
        // each call as in date.
        return new SimpleDateFormat(format).format(Preconditions.checkNotNull(value));
    }

    @NotNull
    public static String dateAsStringStandardFormat(@NotNull Date value) {
        // Same pattern as dateStandardFormat, so the two functions round-trip a Date to second
        // precision.
        return dateAsString("dd-MM-yyyy HH:mm:ss z", value);
    }


    @NotNull
    public static String[] readLinesToArray(@Nullable InputStream in) throws IOException {
        if (in == null) throw new IllegalArgumentException("Input not found.");
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        ArrayList<String> r = new ArrayList<String>();
        for (; ; ) {
            String line = br.readLine();
            if (line == null) {
                break;
            }
            r.add(line);
        }
        br.close();

        return r.toArray(new String[r.size()]);
    }

    public static boolean isMac() {
        // Requires os.name to be exactly "Mac OS X" ignoring case, unlike isWindows, which accepts
        // any name containing its marker.
        return (System.getProperty("os.name").toUpperCase().equals("MAC OS X"));
    }
}
