/*
 * Carries one labelled extra tracking value, fixed after construction. Its toString renders it as
 * a single table row, which PackageTrackingInfo adds to its overview table.
 */
package com.selsavio.cordage.tracking;

import org.jetbrains.annotations.NotNull;

public class AlternateTrackingInfo {
    @NotNull final String type;
    @NotNull final String value;

    public AlternateTrackingInfo(@NotNull String type, @NotNull String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    @NotNull
    public String toString() {
        return String.format("<tr><th>%s</th><td>%s</td></tr>", type, value);
    }

    @NotNull
    public String getType() {
        return type;
    }

    @NotNull
    public String getValue() {
        return value;
    }
}
