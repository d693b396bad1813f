/*
 * Holds a status, a date and a place, each starting as an empty string, and renders them as one
 * HTML table row through toString.
 */
package com.selsavio.cordage.tracking;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * One scan of a package: a row of the tracking events table.
 */
public class TrackingEvent {
    private String status = "";
    private String date = "";
    private String address = "";

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDate(@NotNull Date date) {
        // Formatted as month/day/year with a 12-hour clock and an AM/PM marker, in the default
        // locale and time zone.
        this.date = new SimpleDateFormat("MM/dd/yyyy hh:mm a").format(date);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    @NotNull
    public String toString() {
        // Only the status cell gets a class. A null passed to a setter prints as the text null.
        return String.format("<tr><td class=\"status\">%s</td><td>%s</td><td>%s</td></tr>", status, date, address);
    }
}
