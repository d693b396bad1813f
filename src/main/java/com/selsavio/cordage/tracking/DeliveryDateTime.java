/*
 * Pairs a label with a delivery date and renders them as one table row for PackageTrackingInfo's
 * overview table, with the date as month/day/four-digit year.
 */
package com.selsavio.cordage.tracking;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class DeliveryDateTime {

    @NotNull final String type;
    @NotNull final Date date;
    private @NotNull final static SimpleDateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    }

    public DeliveryDateTime(@NotNull String type, @NotNull Date date) {
        this.type = type;
        this.date = date;
    }

    @Override
    @NotNull
    public String toString() {
        String formatted;
        // The formatter is shared by all instances and SimpleDateFormat is not thread-safe, so
        // each format call holds its lock.
        synchronized (DATE_FORMAT) {
            formatted = DATE_FORMAT.format(date);
        }
        return String.format("<tr><th>%s</th><td>%s</td></tr>", type, formatted);
    }

    @NotNull public String getType() { return type; }
    @NotNull public Date getDate() { return date; }
}
