/*
 * Maps a setting's internal name to the external key written to JSON and back, attaching or
 * detaching an optional flag after a '/'. The name goes through a swap of '-' and '_', and literal
 * slashes are doubled, so the single slash before the flag stays unambiguous.
 */
package com.selsavio.cordage.config;

import com.selsavio.cordage.util.CoreUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileSettingKey {
    @Nullable public String externalName;
    @Nullable public String internalName;
    /**
     * An empty string means no flag; otherwise it holds the flag text placed after the '/'.
     */
    public String flags = "";
    
    public static @NotNull FileSettingKey createKeyFromInternalName(@NotNull String name) {
        final FileSettingKey key = new FileSettingKey();
        key.internalName = name;
        key.makeFileName();
        return key;
    }

    public static @NotNull FileSettingKey createKeyFromInternalNameWithFlags(
        @NotNull String name,
        @NotNull String flags
    ) {
        final FileSettingKey key = new FileSettingKey();
        key.internalName = name;
        key.flags = flags;
        key.makeFileName();
        return key;
    }
    
    public static @NotNull FileSettingKey createKeyFromExternalName(@NotNull String name) {
        final FileSettingKey key = new FileSettingKey();
        key.externalName = name;
        key.makeNormalName();
        return key;
    }
    
    
    // Swaps '-' and '_' and doubles '/' so a single '/' can separate the flags
    private void makeFileName() {
        externalName = CoreUtil.stringMap(
            internalName,
            new String[][] {{"-","_"},{"_","-"},{"/","//"}}
        );
        // With no flag the name ends without a separator; with flag X, "a-b" becomes "a-b/X".
        if (flags.length() > 0) {
            externalName = externalName + '/' + flags;
        }
    }
    
    /**
     * Reverses makeFileName: undoes the '-' and '_' swap, removes any known flag suffix, then
     * collapses doubled slashes.
     */
    private void makeNormalName() {
        internalName = CoreUtil.stringMap(
            externalName,
            new String[][] {{"-","_"},{"_","-"}}
        );
        // Strip a trailing "/<flag>" suffix and remember the flag
        for (String flag : CoreUtil.toString(SettingType.values())) {
            // Doubled slashes are dropped only for this test, so an escaped slash in the name is
            // not taken for the flag separator; the matched flag is stored upper-cased.
            if (internalName.replaceAll("//", "").endsWith("/" + flag)) {
                flags = flag.toUpperCase();
                internalName = internalName.substring(
                    0,
                    internalName.length() - flag.length() - 1
                );
            }
        }
        // Runs after the flag is removed, so a doubled slash is never mistaken for the separator.
        internalName = internalName.replaceAll("//", "/");
    }
}
