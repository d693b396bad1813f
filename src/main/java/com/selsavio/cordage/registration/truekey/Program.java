/*
 * Holds the edition and program labels attached to a key and joins them into a code. The edition
 * checks compare that code case-insensitively against one fixed value, and any program that is not
 * pro counts as express.
 */
package com.selsavio.cordage.registration.truekey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Program {
    @NotNull
    public final String editionLabel;
    @Nullable
    public final String editionName;
    @NotNull
    public final String programLabel;
    @Nullable
    public final String programName;
    @Nullable
    public final String version;
    public Program(@NotNull String anEditionLabel, @Nullable String anEditionName, @NotNull String aProgramLabel, @Nullable String aProgramName, @Nullable String aVersion) {
        editionLabel = anEditionLabel;
        editionName = anEditionName;
        programLabel = aProgramLabel;
        programName = aProgramName;
        version = aVersion;
    }

    @NotNull
    public String getCode() {
        return programLabel + " " + editionLabel;
    }

    public boolean isProEdition() {
        // Example: program label A1 with edition label Pro gives "A1 Pro", which is pro; the
        // placeholder program gives "A1 unknown", which is express.
        return "A1 pro".equalsIgnoreCase(getCode());
    }

    public boolean isExpressEdition() {
        return !isProEdition();
    }
}
