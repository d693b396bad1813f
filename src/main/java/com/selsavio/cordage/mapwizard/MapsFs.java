/*
 * Reads, writes, lists, copies and deletes files under one directory path given at construction.
 * Every per-file method resolves its name through file(), so callers may pass either a relative
 * name or an absolute path. Read and copy failures are logged and become null or false, while
 * writeFile passes its IOException to the caller.
 */
package com.selsavio.cordage.mapwizard;

import com.selsavio.cordage.util.CoreUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Class to access just one folder of the filesystem.
 */
public class MapsFs {
    private static final Logger log = Logger.getLogger(MapsFs.class);
    private String targetPath;

    public MapsFs(String targetPath) {
        this.targetPath = targetPath;
    }

    public String [] listFilenames() {
        // The directory path goes through CoreUtil.getOrCreateDirectory before listing; File.list
        // returns null if that path is not a readable directory, and the order of names is not
        // guaranteed.
        return new File(CoreUtil.getOrCreateDirectory(new File(targetPath))).list();
    }

    public boolean canRead(String filename) {
        return file(filename).canRead();
    }

    @NotNull
    private File file(String filename) {
        // With targetPath "maps", "a.json" resolves to maps/a.json, while an absolute name such as
        // /tmp/a.json is returned unchanged and ignores targetPath.
        File absoluteTest = new File(filename);
        if(absoluteTest.isAbsolute())
            return absoluteTest;
        return new File(targetPath, filename);
    }

    @Nullable
    public byte[] readFile(String filename) {
        try {
            return FileUtils.readFileToByteArray(file(filename));
        } catch (IOException e) {
            log.error("Unable to read " + filename + " in " + targetPath + ":" + e.getMessage(), e);
            // Any IOException yields null, so callers must check for null rather than catch.
            return null;
        }
    }

    public String fullPath(String filename) {
        return file(filename).getAbsolutePath();
    }

    public boolean copyFileTo(String filename, String destPath) {
        try {
            CoreUtil.copyFile(file(filename), new File(destPath));
            return true;
        } catch (IOException e) {
            // A failed copy is logged and reported only as false; the cause does not reach the
            // caller.
            log.error(e, e);
            return false;
        }
    }

    /**
     * Tests targetPath itself and, unlike listFilenames, never creates it; a missing path or a
     * plain file gives false.
     */
    public boolean checkDir() {
        File dir = new File(targetPath);
        return dir.exists() && dir.isDirectory();
    }

    public boolean exists(String filename) {
        return file(filename).exists();
    }

    public boolean delete(String filename) {
        return file(filename).delete();
    }

    public void writeFile(String filename, byte[] data) throws IOException {
        File targetFile = file(filename);
        // FileOutputStream truncates an existing file, so the write replaces its contents.
        FileOutputStream ostream = new FileOutputStream(targetFile);
        ostream.write(data);
        ostream.close();
    }

    /**
     * Behaves the same as delete, returning false when nothing was deleted.
     */
    public boolean deleteFile(String filename) {
        File targetFile = file(filename);
        return targetFile.delete();
    }
}
